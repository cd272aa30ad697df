package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCCaseStatement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "case value:" or "default:".
 */
public class OCCaseStatementImpl extends OCElementBase implements OCCaseStatement {
  public OCCaseStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitCaseStatement(this);
  }

  @Nullable
  public OCExpression getExpression() {
    return findChildByClass(OCExpression.class);
  }
}
