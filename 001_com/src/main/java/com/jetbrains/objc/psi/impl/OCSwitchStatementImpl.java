/*
 * Accessors for the parts of a switch statement: the controlling value, the body block, the
 * keyword and the parentheses. The controlling value is a declaration-or-expression node. The
 * parentheses are looked for on the statement itself first, then inside that node, so callers get
 * them whichever of the two holds them.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCDeclarationOrExpression;
import com.jetbrains.objc.psi.OCSwitchStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "switch (value) { case ...: ... }".
 */
public class OCSwitchStatementImpl extends OCElementBase implements OCSwitchStatement {
  public OCSwitchStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitSwitchStatement(this);
  }

  @Nullable
  public OCDeclarationOrExpression getExpression() {
    // Null when the parser built no condition node, for example in incomplete code.
    return (OCDeclarationOrExpression)findChildByType(OCElementTypes.DECLARATION_OR_EXPRESSION);
  }

  @Nullable
  public OCBlockStatement getBody() {
    return findChildByClass(OCBlockStatement.class);
  }

  @NotNull
  public PsiElement getSwitchToken() {
    // Never null: findNotNullChildByType fails rather than returning null if the keyword token is
    // absent.
    return findNotNullChildByType(OCTokenTypes.SWITCH_KEYWORD);
  }

  @Nullable
  public ASTNode getRParenth() {
    return findParenth(OCTokenTypes.RPAR);
  }

  @Nullable
  public ASTNode getLParenth() {
    return findParenth(OCTokenTypes.LPAR);
  }

  // The parentheses are tokens of the statement, or of the condition node the parser opens at '('.
  @Nullable
  private ASTNode findParenth(@NotNull com.intellij.psi.tree.IElementType type) {
    ASTNode parenth = getNode().findChildByType(type);
    OCDeclarationOrExpression expression = getExpression();
    // The statement's own token wins. Without it and without a condition node the result is null.
    return parenth != null || expression == null ? parenth : expression.getNode().findChildByType(type);
  }
}
