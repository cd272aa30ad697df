package com.jetbrains.objc.psi;

import com.jetbrains.objc.psi.types.OCType;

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

  /**
   * The arguments in the parentheses; empty for "f()".
   */
  @NotNull
  List<OCExpression> getArguments();

  /** The types of the arguments, in their order. */
  @NotNull
  default List<OCType> getArgumentTypes() {
    // One type per argument, so positions match those of getArguments().
    List<OCType> result = new java.util.ArrayList<OCType>();
    for (OCExpression argument : getArguments()) result.add(argument.getResolvedType());
    return result;
  }
}
