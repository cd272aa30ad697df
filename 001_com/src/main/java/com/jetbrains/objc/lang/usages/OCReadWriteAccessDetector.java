package com.jetbrains.objc.lang.usages;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCPostfixExpression;
import com.jetbrains.objc.psi.OCPrefixExpression;
import com.jetbrains.objc.psi.OCUnaryExpression;

/**
 * Whether an expression reads or writes what it names: the left side of an assignment is written
 * (read too with a compound operator such as +=), the operand of ++ and -- is read and written,
 * anything else is read.
 */
public class OCReadWriteAccessDetector extends ReadWriteAccessDetector {
  @Override
  public Access getExpressionAccess(PsiElement expression) {
    // Parentheses are climbed first, so (x) = 1 and (x)++ count as writes of x just as x = 1 and
    // x++ do.
    PsiElement place = expression;
    while (place.getParent() instanceof OCParenthesizedExpression) place = place.getParent();
    PsiElement parent = place.getParent();
    // Only the receiver is written. The right-hand side of an assignment stays a plain read.
    if (parent instanceof OCAssignmentExpression && ((OCAssignmentExpression)parent).getReceiverExpression() == place) {
      return ((OCAssignmentExpression)parent).getOperationSign() == OCTokenTypes.EQ ? Access.Write : Access.ReadWrite;
    }
    // Every prefix or postfix expression counts as read-write whatever its operator. A unary
    // expression counts only for ++ and --, so -x stays a read.
    if (parent instanceof OCPrefixExpression || parent instanceof OCPostfixExpression
        || parent instanceof OCUnaryExpression && isIncrement(((OCUnaryExpression)parent).getOperationSign())) {
      return Access.ReadWrite;
    }
    return Access.Read;
  }

  private static boolean isIncrement(Object sign) {
    return sign == OCTokenTypes.PLUSPLUS || sign == OCTokenTypes.MINUSMINUS;
  }
}
