package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A for-in loop over a collection. */
public interface OCForeachStatement extends OCLoopStatement {
  /**
   * The collection after "in" or ":"; may be null.
   */
  @Nullable OCExpression getCollectionExpression();

  /** The declaration of the loop variable, as "NSString *s" in "for (NSString *s in list)"; null when an expression stands there. */
  @Nullable OCDeclaration getVariableDeclaration();

  /**
   * The loop variable when it is written as an expression, as "s" of "for (s in list)";
   * getVariableDeclaration is then null.
   */
  @Nullable OCExpression getVariableExpression();

  /** A C++11 range-based for ("for (x : list)") rather than Objective-C's for-in. */
  boolean isCpp11Foreach();
}
