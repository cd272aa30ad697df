/*
 * A continue statement node with nothing of its own to expose; its one method sends visitors to
 * visitContinueStatement.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCContinueStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * "continue;".
 */
public class OCContinueStatementImpl extends OCElementBase implements OCContinueStatement {
  public OCContinueStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitContinueStatement(this);
  }
}
