/*
 * PSI node for an if statement. The condition and the then-branch are the first direct children of
 * their classes. The else-branch is the first statement after the "else" keyword.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCDeclarationOrExpression;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCIfStatement;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "if (condition) then-branch else else-branch".
 */
public class OCIfStatementImpl extends OCElementBase implements OCIfStatement {
  public OCIfStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitIfStatement(this);
  }

  @Nullable
  public OCDeclarationOrExpression getCondition() {
    // The first direct child that is a declaration or expression; null while the parentheses are
    // empty.
    return findChildByClass(OCDeclarationOrExpression.class);
  }

  @Nullable
  public OCStatement getThenBranch() {
    // The first direct statement child; the else-branch comes later, so it never wins here.
    return findChildByClass(OCStatement.class);
  }

  @Nullable
  public OCStatement getElseBranch() {
    // Without "else" the keyword is null, the scan never runs and null is returned.
    PsiElement elseKeyword = findChildByType(OCTokenTypes.ELSE_KEYWORD);
    for (PsiElement child = elseKeyword; child != null; child = child.getNextSibling()) {
      if (child instanceof OCStatement) return (OCStatement)child;
    }
    return null;
  }
}
