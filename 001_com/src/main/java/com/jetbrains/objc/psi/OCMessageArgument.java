package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One part of a message: "initWithFrame:frame" in "[view initWithFrame:frame]".
 */
public interface OCMessageArgument extends OCElement {
  /**
   * Never null: every part has a selector, even one that takes no argument.
   */
  @NotNull
  OCArgumentSelector getArgumentSelector();

  /**
   * The value passed after the selector part's colon; null for a selector without arguments.
   */
  @Nullable
  OCExpression getArgumentExpression();
}
