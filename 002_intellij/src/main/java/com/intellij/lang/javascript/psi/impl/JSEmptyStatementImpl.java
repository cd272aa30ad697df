/*
 * Empty statement. It adds nothing beyond routing JavaScript visitors to visitJSEmptyStatement.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSEmptyStatement;

public class JSEmptyStatementImpl extends JSElementImpl implements JSEmptyStatement {
  public JSEmptyStatementImpl() {
    super(JSElementTypes.EMPTY_STATEMENT);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSEmptyStatement(this);
  }
}
