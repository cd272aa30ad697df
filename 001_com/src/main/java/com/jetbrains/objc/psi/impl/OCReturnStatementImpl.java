/*
 * Accessors for a return statement node: visitor dispatch and the returned expression, found among
 * the statement's children.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCReturnStatement;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "return expression;".
 */
public class OCReturnStatementImpl extends OCElementBase implements OCReturnStatement {
  public OCReturnStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitReturnStatement(this);
  }

  /**
   * The first expression child, or null when nothing follows "return", as in "return;".
   */
  @Nullable
  public OCExpression getExpression() {
    return findChildByClass(OCExpression.class);
  }
}
