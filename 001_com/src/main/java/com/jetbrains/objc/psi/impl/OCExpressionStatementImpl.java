/*
 * PSI node for an expression statement, dispatched to visitExpressionStatement.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCExpressionStatement;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression followed by a semicolon.
 */
public class OCExpressionStatementImpl extends OCElementBase implements OCExpressionStatement {
  public OCExpressionStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitExpressionStatement(this);
  }

  @Nullable
  public OCExpression getExpression() {
    // The first direct expression child; null when the statement has none, as for an incomplete
    // statement.
    return findChildByClass(OCExpression.class);
  }
}
