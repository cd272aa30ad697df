package com.intellij.lang.javascript.psi;

/**
 * A statement or function declaration of a body.
 */
public interface JSSourceElement extends JSElement {
}
