/*
 * Tree node for a throw statement, typed THROW_STATEMENT. It exposes no child accessors and only
 * routes visitors to visitJSThrowStatement.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSThrowStatement;

public class JSThrowStatementImpl extends JSElementImpl implements JSThrowStatement {
  public JSThrowStatementImpl() {
    super(JSElementTypes.THROW_STATEMENT);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSThrowStatement(this);
  }
}
