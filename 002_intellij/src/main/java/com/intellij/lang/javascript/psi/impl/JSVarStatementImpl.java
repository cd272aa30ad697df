/*
 * A var statement node: getVariables returns its JSVariable children in source order (var a, b
 * gives two, a bare var gives an empty array), and visitors reach it through visitJSVarStatement.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;

public class JSVarStatementImpl extends JSElementImpl implements JSVarStatement {
  public JSVarStatementImpl() {
    super(JSElementTypes.VAR_STATEMENT);
  }

  public JSVariable[] getVariables() {
    return findChildrenByClass(JSVariable.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSVarStatement(this);
  }
}
