/*
 * Expression statement wrapping one expression, such as a(). The text-to-tree helpers parse text +
 * ";" and read the expression back through it.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;

public class JSExpressionStatementImpl extends JSElementImpl implements JSExpressionStatement {
  public JSExpressionStatementImpl() {
    super(JSElementTypes.EXPRESSION_STATEMENT);
  }

  /**
   * The first direct expression child, or null.
   */
  public JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSExpressionStatement(this);
  }
}
