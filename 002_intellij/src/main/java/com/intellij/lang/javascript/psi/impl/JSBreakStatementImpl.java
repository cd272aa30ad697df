package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;

public class JSBreakStatementImpl extends JSElementImpl implements JSBreakStatement {
  public JSBreakStatementImpl() {
    super(JSElementTypes.BREAK_STATEMENT);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSBreakStatement(this);
  }
}
