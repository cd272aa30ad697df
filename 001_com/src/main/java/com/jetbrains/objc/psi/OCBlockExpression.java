package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A block literal: "^int (int x) { return x * 2; }".
 */
public interface OCBlockExpression extends OCExpression, OCCallable {
  /**
   * The parameters in parentheses; null when the block declares none.
   */
  @Nullable
  OCParameterList getParameterList();

  /**
   * The return type after the caret; null when it is not written.
   */
  @Nullable
  OCTypeElement getReturnTypeElement();
}
