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

  /**
   * The name of the selector part; null for a part that is only a colon.
   */
  @org.jetbrains.annotations.Nullable
  com.intellij.psi.PsiElement getSelectorIdentifier();
}
