package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;

/**
 * An ECMAScript 4 class; the JavaScript dialects here declare none.
 */
public interface JSClass extends JSNamedElement, JSAttributeListOwner {
  boolean isInterface();
}
