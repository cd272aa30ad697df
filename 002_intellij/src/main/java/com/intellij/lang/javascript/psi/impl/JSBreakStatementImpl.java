/*
 * Break statement, which finds the statement it leaves by walking up its ancestors.
 */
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

  /**
   * An unlabeled break targets the nearest enclosing loop or switch. A labeled break targets the
   * labeled statement whose label text matches. The walk returns null at a function boundary, or
   * once an ancestor is not a JavaScript element.
   */
  public com.intellij.lang.javascript.psi.JSStatement getStatementToBreak() {
    com.intellij.lang.ASTNode label = findChildByType(com.intellij.lang.javascript.JSTokenTypes.IDENTIFIER);
    for (com.intellij.psi.PsiElement parent = getParent(); parent instanceof com.intellij.lang.javascript.psi.JSElement; parent = parent.getParent()) {
      if (parent instanceof com.intellij.lang.javascript.psi.JSFunction) return null;
      if (label == null && (parent instanceof com.intellij.lang.javascript.psi.JSLoopStatement || parent instanceof com.intellij.lang.javascript.psi.JSSwitchStatement)) return (com.intellij.lang.javascript.psi.JSStatement)parent;
      // In outer: for (;;) { for (;;) break outer; } the walk passes the inner loop, because a
      // label is set, and returns the labeled statement itself.
      if (label != null && parent instanceof com.intellij.lang.javascript.psi.JSLabeledStatement &&
          label.getText().equals(((com.intellij.lang.javascript.psi.JSLabeledStatement)parent).getLabel())) {
        return (com.intellij.lang.javascript.psi.JSStatement)parent;
      }
    }
    return null;
  }
}
