package com.jetbrains.cidr.execution.debugger.backend;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the casts a debugger needs to evaluate an expression with the right type.
 */
public interface ValueCaster {
  /**
   * Returns the expression to evaluate, cast to type where the debugger needs it.
   */
  @NotNull
  String castIfNeeded(@NotNull String expr, @NotNull String type);

  @NotNull
  String castIfNeeded(@NotNull LLValue val);

  /**
   * The cast that makes an Objective-C message's answer readable as a number.
   */
  @NotNull
  String castIDToNumber(@NotNull String expr, @NotNull String type);
}
