/*
 * Gives access to one keyword part of a message send: its selector and the expression passed to
 * it, each found as the first direct child of its class.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCArgumentSelector;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One selector part of a message with its argument.
 */
public class OCMessageArgumentImpl extends OCElementBase implements OCMessageArgument {
  public OCMessageArgumentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitMessageArgument(this);
  }

  @NotNull
  public OCArgumentSelector getArgumentSelector() {
    return findChildByClass(OCArgumentSelector.class);
  }

  @Nullable
  public OCExpression getArgumentExpression() {
    // Null when no expression child exists, as while the argument is still being typed.
    return findChildByClass(OCExpression.class);
  }
}
