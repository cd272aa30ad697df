/*
 * Do-while statement whose body and condition come from its direct children by kind.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSStatement;

public class JSDoWhileStatementImpl extends JSElementImpl implements JSDoWhileStatement {
  public JSDoWhileStatementImpl() {
    super(JSElementTypes.DOWHILE_STATEMENT);
  }

  /**
   * The first direct statement child; in do s; while (c) that is s.
   */
  public JSStatement getBody() {
    return findChildByClass(JSStatement.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSDoWhileStatement(this);
  }

  /**
   * Statements inside the body are not direct children, so the first direct expression child is
   * the condition c.
   */
  public com.intellij.lang.javascript.psi.JSExpression getCondition() {
    return findChildByClass(com.intellij.lang.javascript.psi.JSExpression.class);
  }
}
