/*
 * Block statement whose statements are its direct source-element children; JavaScript visitors go
 * to visitJSBlock.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSSourceElement;

public class JSBlockStatementImpl extends JSElementImpl implements JSBlockStatement {
  public JSBlockStatementImpl() {
    super(JSElementTypes.BLOCK_STATEMENT);
  }

  /**
   * Only direct children count, so a nested block is one statement; {} gives an empty array.
   */
  public JSSourceElement[] getStatements() {
    return findChildrenByClass(JSSourceElement.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSBlock(this);
  }
}
