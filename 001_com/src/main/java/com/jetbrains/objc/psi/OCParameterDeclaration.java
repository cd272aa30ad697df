package com.jetbrains.objc.psi;

/** One parameter of a parameter list. */
public interface OCParameterDeclaration extends OCDeclaration {
  @org.jetbrains.annotations.Nullable
  default OCDeclarator getDeclarator() {
    // The first declarator, or null when the declaration has none.
    return getDeclarators().isEmpty() ? null : getDeclarators().get(0);
  }
}
