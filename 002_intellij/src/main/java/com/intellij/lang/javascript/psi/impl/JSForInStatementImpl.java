/*
 * For-in statement, for (x in o) or for (var x in o), where for each is marked by the each
 * keyword. Its parts come from the direct children by position and kind.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;

public class JSForInStatementImpl extends JSElementImpl implements JSForInStatement {
  public JSForInStatementImpl() {
    super(JSElementTypes.FOR_IN_STATEMENT);
  }

  public boolean isForEach() {
    return findChildByType(JSTokenTypes.EACH_KEYWORD) != null;
  }

  public JSVarStatement getDeclarationStatement() {
    return findChildByClass(JSVarStatement.class);
  }

  public JSExpression getVariableExpression() {
    JSExpression[] expressions = findChildrenByClass(JSExpression.class);
    // With for (x in o) the expression children are [x, o], which gives x. With var, the variable
    // sits in the declaration, so this returns null.
    return getDeclarationStatement() == null && expressions.length > 0 ? expressions[0] : null;
  }

  public JSExpression getCollectionExpression() {
    JSExpression[] expressions = findChildrenByClass(JSExpression.class);
    // The collection is the last expression child: o in both forms above.
    return expressions.length > 0 ? expressions[expressions.length - 1] : null;
  }

  public JSStatement getBody() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    // The body is the last statement child, unless that child is the declaration itself, as in for
    // (var x in o) with no body, which gives null.
    return statements.length > 0 && !(statements[statements.length - 1] instanceof JSVarStatement && getDeclarationStatement() == statements[statements.length - 1]) ? statements[statements.length - 1] : null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSForInStatement(this);
  }

  public JSExpression getCondition() {
    return null;
  }
}
