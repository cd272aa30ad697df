package com.intellij.lang.javascript.psi;

/**
 * A function declaration.
 */
public interface JSFunction extends JSNamedElement, JSSourceElement {
  JSParameterList getParameterList();

  /** Whether it is the constructor of an ECMAScript 4 class. */
  boolean isConstructor();

  /** The statements of the body. */
  JSSourceElement[] getBody();

  /** How a list of functions shows it. */
  com.intellij.navigation.ItemPresentation getPresentation();
}
