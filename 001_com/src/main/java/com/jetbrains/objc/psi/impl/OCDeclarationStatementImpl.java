/*
 * Wraps a declaration-statement node, exposing its declaration child and sending visitors to the
 * statement-specific callback.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarationStatement;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

public class OCDeclarationStatementImpl extends OCElementBase implements OCDeclarationStatement {
  public OCDeclarationStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public OCDeclaration getDeclaration() {
    // The non-null lookup lets callers, such as the declaration-or-expression node, use the result
    // without a null check.
    return findNotNullChildByClass(OCDeclaration.class);
  }

  @Override
  public void accept(@NotNull final OCVisitor visitor) {
    visitor.visitDeclarationStatement(this);
  }
}
