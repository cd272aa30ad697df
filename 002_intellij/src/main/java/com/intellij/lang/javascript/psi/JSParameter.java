package com.intellij.lang.javascript.psi;

/**
 * A parameter of a function.
 */
public interface JSParameter extends JSVariable {

  /** A rest parameter (ECMAScript 4 ...rest) takes the remaining arguments. */
  boolean isRest();

  /** An optional parameter has an initializer that an omitted argument takes. */
  boolean isOptional();
}
