/*
 * Accessors for an Objective-C "@synchronized" statement: visitor dispatch and the lock
 * expression.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCSynchronizedStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "@synchronized (lock) { ... }".
 */
public class OCSynchronizedStatementImpl extends OCElementBase implements OCSynchronizedStatement {
  public OCSynchronizedStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitSynchronizedStatement(this);
  }

  /**
   * The first expression child in source order, which is the object between the parentheses; null
   * when the parser found none.
   */
  @Nullable
  public OCExpression getLockExpression() {
    return findChildByClass(OCExpression.class);
  }
}
