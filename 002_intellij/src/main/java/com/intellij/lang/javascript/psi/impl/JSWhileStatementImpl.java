/*
 * A while loop node whose condition and body are picked out of its children, with visitors
 * reaching it through visitJSWhileStatement.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSWhileStatement;

public class JSWhileStatementImpl extends JSElementImpl implements JSWhileStatement {
  public JSWhileStatementImpl() {
    super(JSElementTypes.WHILE_STATEMENT);
  }

  /**
   * The body is the last statement child, and null when there is no statement child.
   */
  public JSStatement getBody() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    return statements.length > 0 ? statements[statements.length - 1] : null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSWhileStatement(this);
  }

  /**
   * The first expression child, and null when there is none.
   */
  public com.intellij.lang.javascript.psi.JSExpression getCondition() {
    return findChildByClass(com.intellij.lang.javascript.psi.JSExpression.class);
  }
}
