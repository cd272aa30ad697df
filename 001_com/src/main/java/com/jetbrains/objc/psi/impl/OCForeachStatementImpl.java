/*
 * PSI node for a foreach loop in its Objective-C "in" form or its C++ ":" form. Parts are picked
 * by their position among the direct children of each class.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCExpression;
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
    // The last direct statement child; null when there is none.
    return statements.length == 0 ? null : statements[statements.length - 1];
  }

  /**
   * The expression after "in" (or C++'s ":"): the last expression before the body.
   */
  @Nullable
  public OCExpression getCollectionExpression() {
    OCExpression[] expressions = findChildrenByClass(OCExpression.class);
    // The last direct expression child; null when there is none.
    return expressions.length == 0 ? null : expressions[expressions.length - 1];
  }

  @Nullable
  public com.jetbrains.objc.psi.OCDeclaration getVariableDeclaration() {
    return findChildByClass(com.jetbrains.objc.psi.OCDeclaration.class);
  }

  @Nullable
  public OCExpression getVariableExpression() {
    OCExpression[] expressions = findChildrenByClass(OCExpression.class);
    // Without a declaration the loop variable is an expression, and it is taken only when two or
    // more expressions exist. In "for (item in items)" the variable is "item" and the collection
    // "items"; with only one expression it is read as the collection, so this returns null.
    return getVariableDeclaration() == null && expressions.length > 1 ? expressions[0] : null;
  }

  public boolean isCpp11Foreach() {
    // A direct ':' child token marks the C++ form.
    return getNode().findChildByType(com.jetbrains.objc.lang.OCTokenTypes.COLON) != null;
  }
}
