/*
 * Continue statement, which finds the loop it resumes by walking up its ancestors.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElement;

public class JSContinueStatementImpl extends JSElementImpl implements JSContinueStatement {
  public JSContinueStatementImpl() {
    super(JSElementTypes.CONTINUE_STATEMENT);
  }

  /**
   * An unlabeled continue targets the nearest enclosing loop and passes over any switch on the
   * way. A labeled continue returns the statement under the matching label, not the labeled
   * statement itself as break does. The walk returns null at a function, or once ancestors stop
   * being JavaScript elements.
   */
  public JSStatement getStatementToContinue() {
    ASTNode label = findChildByType(JSTokenTypes.IDENTIFIER);
    for (PsiElement parent = getParent(); parent instanceof JSElement; parent = parent.getParent()) {
      if (parent instanceof JSFunction) return null;
      if (label == null && parent instanceof JSLoopStatement) return (JSStatement)parent;
      // For outer: for (;;) { for (;;) continue outer; } this returns the outer for loop.
      if (label != null && parent instanceof JSLabeledStatement && label.getText().equals(((JSLabeledStatement)parent).getLabel())) {
        return ((JSLabeledStatement)parent).getStatement();
      }
    }
    return null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSContinueStatement(this);
  }
}
