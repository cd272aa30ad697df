/*
 * Represents a break statement; it has no parts of its own and only dispatches to its visitor
 * method.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCBreakStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * "break;".
 */
public class OCBreakStatementImpl extends OCElementBase implements OCBreakStatement {
  public OCBreakStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitBreakStatement(this);
  }
}
