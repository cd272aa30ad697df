/*
 * Assignment such as a = b. Operand lookup comes from the binary expression base; its own element
 * type is passed so that visitors reach visitJSAssignmentExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;

public class JSAssignmentExpressionImpl extends JSBinaryExpressionImpl implements JSAssignmentExpression {
  public JSAssignmentExpressionImpl() {
    super(JSElementTypes.ASSIGNMENT_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSAssignmentExpression(this);
  }
}
