/*
 * Classifies a reference by its parent node only. A definition directly under an assignment is
 * Write for plain = and ReadWrite for any other operator. A prefix ++ or -- and any postfix
 * expression are ReadWrite, and everything else is Read. ourInstance is a single shared detector.
 */
package com.intellij.lang.javascript.findUsages;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Whether a JavaScript reference reads its variable, writes it (the left side of =), or both
 * (compound assignments, ++ and --).
 */
public class JSReadWriteAccessDetector extends ReadWriteAccessDetector {
  public static final JSReadWriteAccessDetector ourInstance = new JSReadWriteAccessDetector();

  public Access getExpressionAccess(PsiElement expression) {
    PsiElement parent = expression.getParent();
    // The reference must be the definition, and the definition a direct child of the assignment: x
    // = 1 gives Write and x += 1 gives ReadWrite.
    if (parent instanceof JSDefinitionExpression && parent.getParent() instanceof JSAssignmentExpression) {
      IElementType sign = ((JSAssignmentExpression)parent.getParent()).getOperationSign();
      return sign == JSTokenTypes.EQ ? Access.Write : Access.ReadWrite;
    }
    if (parent instanceof JSPrefixExpression) {
      IElementType sign = ((JSPrefixExpression)parent).getOperationSign();
      if (sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS) return Access.ReadWrite;
    }
    // Any postfix parent counts, without a check of its sign.
    if (parent instanceof JSPostfixExpression) return Access.ReadWrite;
    return Access.Read;
  }
}
