/*
 * Represents a braced statement block, giving visitors access to it, its statements and its brace
 * tokens.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
    // Direct child statements only, in source order.
    return Arrays.asList(findChildrenByClass(OCStatement.class));
  }

  @Nullable
  public PsiElement getOpeningBrace() {
    // The first left brace among the children, or null.
    return findChildByType(OCTokenTypes.LBRACE);
  }

  @Nullable
  public PsiElement getClosingBrace() {
    PsiElement last = getLastChild();
    // Only the last child is checked, so a block whose closing brace is missing, or is followed by
    // another child, reports none.
    return last != null && last.getNode().getElementType() == OCTokenTypes.RBRACE ? last : null;
  }
}
