package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCForeachStatement;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "for (id item in collection) body", or C++'s "for (auto x : v) body".
 */
public class OCForeachStatementImpl extends OCElementBase implements OCForeachStatement {
  public OCForeachStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitForeachStatement(this);
  }

  @Nullable
  public OCStatement getBody() {
    OCStatement[] statements = findChildrenByClass(OCStatement.class);
    return statements.length == 0 ? null : statements[statements.length - 1];
  }
}
