package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * Property element; each accessor may return null, so callers must check before use.
 */
public interface OCProperty extends OCElement {

  @Nullable
  OCClassDeclaration getContainingClass();

  @Nullable
  default OCDeclaration getDeclaration() {
    return getDeclaration_2();
  }

  /**
   * The declaration after "@property" and its attributes: a variable declaration, or else a
   * function's.
   */
  @Nullable
  OCDeclaration getDeclaration_2();

  @Nullable
  OCPropertyAttributesList getPropertyAttributesList();
}
