/*
 * Labeled statement such as outer: for (;;) {}. Break and continue compare their label text
 * against it.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSStatement;

public class JSLabeledStatementImpl extends JSElementImpl implements JSLabeledStatement {
  public JSLabeledStatementImpl() {
    super(JSElementTypes.LABELED_STATEMENT);
  }

  public String getLabel() {
    // The identifier token's text, compared by string equality with the label of a break or
    // continue.
    return findChildByType(JSTokenTypes.IDENTIFIER).getText();
  }

  public JSStatement getStatement() {
    // The first direct statement child: the loop in the example above.
    return findChildByClass(JSStatement.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSLabeledStatement(this);
  }
}
