/*
 * Models a while loop in the tree: visitors are dispatched to visitWhileStatement, the condition
 * is read from the node's children, and the body is looked up through the helper the for statement
 * also uses.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCDeclarationOrExpression;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.OCWhileStatement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "while (condition) body".
 */
public class OCWhileStatementImpl extends OCElementBase implements OCWhileStatement {
  public OCWhileStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitWhileStatement(this);
  }

  @Nullable
  public OCDeclarationOrExpression getCondition() {
    // The first child that is a declaration or an expression, so a C++ declaration such as "while
    // (int n = next())" counts as the condition; null when there is none.
    return findChildByClass(OCDeclarationOrExpression.class);
  }

  @Nullable
  public OCStatement getBody() {
    // Uses the for statement's lookup, so both loops find their body the same way.
    return OCForStatementImpl.findBodyAfterHeader(this);
  }
}
