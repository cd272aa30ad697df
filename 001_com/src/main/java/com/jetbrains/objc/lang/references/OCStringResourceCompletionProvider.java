/*
 * Builds localized-string references whose table name comes from the enclosing message.
 * createReference looks past parentheses to the parent message send. When that send has exactly
 * three arguments, the third must be table: for any reference to be made.
 */
package com.jetbrains.objc.lang.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;

import org.jetbrains.annotations.Nullable;

public class OCStringResourceCompletionProvider extends OCResourceCompletionProvider {
  public OCStringResourceCompletionProvider(String className, String argumentSelector) {
    super(className, argumentSelector);
  }

  @Override
  protected OCStringResourceReference createReference(OCExpression expression, @Nullable PsiElement referenceElement) {
    // Without an explicit element, the reference is anchored on the expression itself.
    if (referenceElement == null) referenceElement = expression;
    // Skipping parenthesized wrappers means (@"key") still reaches the message send as its parent.
    PsiElement parent = PsiTreeUtil.skipParentsOfType(expression, OCParenthesizedExpression.class).getParent();
    if (parent instanceof OCSendMessageExpression && ((OCSendMessageExpression) parent).getArguments().size() == 3) {
      final OCMessageArgument argument = ((OCSendMessageExpression) parent).getArguments().get(2);
      if (argument.getArgumentSelector().getSelectorName().equals("table:")) {
        final OCExpression argumentExpr = OCParenthesesUtils.diveIntoParenthesesAndCasts(argument.getArgumentExpression());
        // A literal 0 as the table, as in table:0, selects the "Localizable" table.
        if (argumentExpr instanceof OCLiteralExpression && ((OCLiteralExpression)argumentExpr).getLiteralText().equals("0")) {
          return new OCStringResourceReference(referenceElement, "Localizable");
        }
        else {
          // The table name is read from the unwrapped expression. For anything other than a string
          // literal, getStringLiteral may give null.
          return new OCStringResourceReference(referenceElement, OCElementUtil.getStringLiteral(argumentExpr));
        }
      }
      // A three-argument message whose third keyword is not table: yields no reference.
      return null;
    }
    else {
      // Any other parent, or a message with a different argument count, gives a reference with no
      // table name.
      return new OCStringResourceReference(referenceElement, null);
    }
  }
}
