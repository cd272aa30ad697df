/*
 * PSI node for a do-while loop; each accessor returns the first direct child of its class, so an
 * incomplete loop yields null.
 */
package com.jetbrains.objc.psi.impl;

import com.jetbrains.objc.psi.OCDoWhileStatement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCVisitor;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "do body while (condition);".
 */
public class OCDoWhileStatementImpl extends OCElementBase implements OCDoWhileStatement {
  public OCDoWhileStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitDoWhileStatement(this);
  }

  /** The statement after "do". */
  @Nullable
  public OCStatement getBody() {
    // The first direct child that is a statement; null when "do" has no body yet.
    return findChildByClass(OCStatement.class);
  }

  /** The expression in the parentheses after "while". */
  @Nullable
  public OCExpression getCondition() {
    // The first direct expression child; null while the parentheses are empty or missing.
    return findChildByClass(OCExpression.class);
  }
}
