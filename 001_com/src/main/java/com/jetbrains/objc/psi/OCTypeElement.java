package com.jetbrains.objc.psi;

import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;

/**
 * The type part of a declaration, a cast or a method's return or parameter type.
 */
public interface OCTypeElement extends OCElement {
  /**
   * Never null, so callers may use the result without a check.
   */
  @NotNull
  OCType getType();
}
