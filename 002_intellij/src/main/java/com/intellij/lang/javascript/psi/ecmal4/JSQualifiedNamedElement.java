package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;

/**
 * An ECMAScript 4 declaration known by a qualified name (package.Name).
 */
public interface JSQualifiedNamedElement extends JSNamedElement {
  /**
   * The name with its package before it, e.g. a.b.C for class C in package a.b.
   */
  String getQualifiedName();
}
