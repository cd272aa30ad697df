/*
 * If statement whose condition and branches come from its direct children by position.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSStatement;

public class JSIfStatementImpl extends JSElementImpl implements JSIfStatement {
  public JSIfStatementImpl() {
    super(JSElementTypes.IF_STATEMENT);
  }

  public JSExpression getCondition() {
    return findChildByClass(JSExpression.class);
  }

  public JSStatement getThen() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    // In if (c) a; else b; the statement children are [a, b], so then is a.
    return statements.length > 0 ? statements[0] : null;
  }

  public JSStatement getElse() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    // Else is the second statement child, b above; an else if chain appears there as a nested if
    // statement. Null when there is no else.
    return statements.length > 1 ? statements[1] : null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSIfStatement(this);
  }
}
