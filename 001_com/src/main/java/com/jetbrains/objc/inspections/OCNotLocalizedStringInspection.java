/*
 * Reports Objective-C string literals passed to a message argument whose selector part names a
 * text shown to users. Each message send is checked argument by argument, and one message can give
 * several reports.
 */
package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A string literal (@"...") given as the title, text or message of a message, which the user
 * sees, and not looked up with NSLocalizedString.
 */
public class OCNotLocalizedStringInspection extends OCInspection {
  private static final String[] SHOWN_TEXTS = {"title", "text", "message"};

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new OCVisitor() {
      @Override
      public void visitSendMessageExpression(OCSendMessageExpression expression) {
        for (OCMessageArgument argument : expression.getArguments()) {
          OCExpression value = argument.getArgumentExpression();
          // Only '@"'-prefixed literals qualify, so a plain C string literal is never reported.
          // The selector part is tested and not the message as a whole.
          if (value instanceof OCLiteralExpression && value.getText().startsWith("@\"") && isShownText(argument.getArgumentSelector().getSelectorName())) {
            holder.registerProblem(value, "String " + value.getText() + " is not localized", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
        }
      }
    };
  }

  private static boolean isShownText(String selectorName) {
    for (String each : SHOWN_TEXTS) {
      // The match is case-insensitive and by substring: "setTitle" becomes "settitle", which
      // contains "title", and "initWithMessage" matches through "message".
      if (selectorName.toLowerCase().contains(each)) return true;
    }
    return false;
  }
}
