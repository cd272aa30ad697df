package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A braced block of statements.
 */
public class OCBlockStatementImpl extends OCElementBase implements OCBlockStatement {
  public OCBlockStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitBlockStatement(this);
  }

  @NotNull
  public List<OCStatement> getStatements() {
    return Arrays.asList(findChildrenByClass(OCStatement.class));
  }
}
