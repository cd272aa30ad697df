/*
 * PSI node for a classic for loop. The initializer and increment are found by counting semicolons
 * among the direct children before ')', and the condition by its element type. The body is the
 * first statement after ')', a search shared through findBodyAfterHeader.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCDeclarationOrExpression;
import com.jetbrains.objc.psi.OCForStatement;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "for (initializer; condition; increment) body".
 */
public class OCForStatementImpl extends OCElementBase implements OCForStatement {
  public OCForStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitForStatement(this);
  }

  /**
   * The statement of the header that follows the given number of semicolons, before ')'.
   */
  @Nullable
  private OCStatement findHeaderStatement(int semicolons) {
    // For "for (i = 0; i < n; i++)", the statement before the first ';' is the initializer (count
    // 0) and the one after the second is the increment (count 2). Stopping at ')' keeps the body
    // from being taken as the increment. An empty segment, as in "for (;;)", gives null.
    int count = 0;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode node = child.getNode();
      if (node.getElementType() == OCTokenTypes.RPAR) return null;
      if (node.getElementType() == OCTokenTypes.SEMICOLON) count++;
      else if (count == semicolons && child instanceof OCStatement) return (OCStatement)child;
    }
    return null;
  }

  @Nullable
  public OCStatement getInitializer() {
    return findHeaderStatement(0);
  }

  @Nullable
  public OCDeclarationOrExpression getCondition() {
    // The condition is found by its element type, the first direct child of that type, not by its
    // place between semicolons.
    return (OCDeclarationOrExpression)findChildByType(OCElementTypes.DECLARATION_OR_EXPRESSION);
  }

  @Nullable
  public OCStatement getIncrement() {
    return findHeaderStatement(2);
  }

  @Nullable
  public OCStatement getBody() {
    return findBodyAfterHeader(this);
  }

  /** The loop's body: its first statement after the header's ')'. */
  @Nullable
  static OCStatement findBodyAfterHeader(@NotNull OCElementBase loop) {
    // With no ')', as in unfinished code, the start is null, the loop never runs and there is no
    // body.
    PsiElement rParenth = loop.findChildByType(OCTokenTypes.RPAR);
    for (PsiElement child = rParenth; child != null; child = child.getNextSibling()) {
      if (child instanceof OCStatement) return (OCStatement)child;
    }
    return null;
  }

  @Nullable
  public ASTNode getRParenth() {
    return getNode().findChildByType(OCTokenTypes.RPAR);
  }

  @Nullable
  public ASTNode getLParenth() {
    return getNode().findChildByType(OCTokenTypes.LPAR);
  }
}
