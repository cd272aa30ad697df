package com.jetbrains.objc.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function call: "f(a, b)".
 */
public interface OCCallExpression extends OCExpression {
  /**
   * The expression called, e.g. the reference "NSLog" in "NSLog(@"x")".
   */
  @Nullable
  OCExpression getFunctionReferenceExpression();

  @NotNull
  List<OCExpression> getArguments();
}
