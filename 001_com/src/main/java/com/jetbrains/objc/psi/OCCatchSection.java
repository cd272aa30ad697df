/*
 * Declares a catch section with nullable parameters and body, plus a C++ flag.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

public interface OCCatchSection extends OCElement {
  @Nullable
  OCParameterList getParameters();
  @Nullable
  OCBlockStatement getBody();
  boolean isCppStatement();
}
