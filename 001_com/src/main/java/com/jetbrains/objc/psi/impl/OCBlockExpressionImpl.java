package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCParameterList;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.symbols.OCSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block literal: "^int (int x) { return x * 2; }".
 */
public class OCBlockExpressionImpl extends OCExpressionBase implements OCBlockExpression {
  public OCBlockExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public OCParameterList getParameterList() {
    // Null for a block written without a parameter list.
    return findChildByClass(OCParameterList.class);
  }

  @Nullable
  public OCTypeElement getReturnTypeElement() {
    // The first direct type element child, taken as the declared return type; null when the
    // literal omits it, as in "^{ ... }".
    return findChildByClass(OCTypeElement.class);
  }

  /**
   * None: a block has no symbol of its own.
   */
  @Nullable
  public OCSymbol getSymbol() {
    return null;
  }
}
