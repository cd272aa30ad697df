package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * Property element; each accessor may return null, so callers must check before use.
 */
public interface OCProperty extends OCElement {

  @Nullable
  OCClassDeclaration getContainingClass();

  @Nullable
  OCDeclaration getDeclaration();

  @Nullable
  OCPropertyAttributesList getPropertyAttributesList();
}
