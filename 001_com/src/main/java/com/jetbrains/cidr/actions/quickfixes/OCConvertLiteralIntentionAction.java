/*
 * Toggles a string literal between its C and NSString forms by editing only its first character.
 * The base class keeps the expression behind a smart pointer, so the fix is offered and run only
 * while that expression still exists. The required type appears only in the title. Nothing is
 * parsed or rebuilt; the change is a single text edit at the literal's start offset.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;

/**
 * Converts a C string literal to an NSString literal where an object is required ("a" to @"a"),
 * and an NSString literal to a C string where a C string is.
 */
public class OCConvertLiteralIntentionAction extends OCPsiElementQuickFix<OCExpression> {
  private final OCType myRequiredType;
  private final OCType myActualType;

  public OCConvertLiteralIntentionAction(@NotNull OCExpression expression, @NotNull OCType requiredType, @NotNull OCType actualType) {
    super(expression);
    myRequiredType = requiredType;
    myActualType = actualType;
  }

  @Override
  protected String getTextInternal() {
    return "Convert literal to '" + myRequiredType.getName() + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Convert literal";
  }

  @Override
  protected boolean isAvailable(@NotNull OCExpression expression) {
    String text = expression.getText();
    // Both "abc" and @"abc" pass this check; a character literal such as 'a', a number, or any
    // expression that is not a literal does not.
    return expression instanceof OCLiteralExpression && (text.startsWith("\"") || text.startsWith("@\""));
  }

  @Override
  protected void invoke(PsiFile file, @NotNull OCExpression expression) {
    int offset = expression.getTextRange().getStartOffset();
    // The direction is chosen from the text alone, not from the stored types. Given @"a", the one
    // character from offset to offset + 1 is removed. Given "a", an empty range at offset receives
    // the @.
    if (expression.getText().startsWith("@")) {
      OCChangeTextIntentionAction.replaceText(expression.getContainingFile(), offset, offset + 1, "");
    }
    else {
      OCChangeTextIntentionAction.replaceText(expression.getContainingFile(), offset, offset, "@");
    }
  }
}
