package com.intellij.lang.javascript.psi;

/**
 * A function declaration.
 */
public interface JSFunction extends JSNamedElement, JSSourceElement {
  JSParameterList getParameterList();

  /** The statements of the body. */
  JSSourceElement[] getBody();
}
