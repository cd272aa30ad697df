package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSStatement;

public class JSForStatementImpl extends JSElementImpl implements JSForStatement {
  public JSForStatementImpl() {
    super(JSElementTypes.FOR_STATEMENT);
  }

  public JSStatement getBody() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    return statements.length > 0 ? statements[statements.length - 1] : null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSForStatement(this);
  }
}
