package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;

/**
 * The selector part of a message argument.
 */
public interface OCArgumentSelector extends OCElement {
  /**
   * The selector part with its colon, e.g. "initWithFrame:", or "alloc" for a message without
   * arguments.
   */
  @NotNull
  String getSelectorName();
}
