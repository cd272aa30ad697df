/*
 * Tree node for a return statement, typed RETURN_STATEMENT. Its returned expression is looked up
 * among its children on each call, and its visitors go to visitJSReturnStatement.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;

public class JSReturnStatementImpl extends JSElementImpl implements JSReturnStatement {
  public JSReturnStatementImpl() {
    super(JSElementTypes.RETURN_STATEMENT);
  }

  public JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSReturnStatement(this);
  }
}
