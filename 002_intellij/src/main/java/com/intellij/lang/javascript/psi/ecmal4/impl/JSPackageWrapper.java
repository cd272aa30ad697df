package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;

/**
 * A package of ECMAScript 4 code (package a.b) where it stands among the names of a place: it has
 * no node of its own, so it is an element named by the package under the place it is seen from.
 * Completion lets packages through its class filters (a class is written after its package).
 */
public class JSPackageWrapper extends FakePsiElement {
  private final String myQualifiedName;
  private final PsiElement myContext;

  public JSPackageWrapper(String qualifiedName, PsiElement context) {
    myQualifiedName = qualifiedName;
    myContext = context;
  }

  /**
   * The place the package is seen from stands as its parent, because the package has no node of
   * its own to sit under.
   */
  public PsiElement getParent() {
    return myContext;
  }

  /**
   * The dotted package name, e.g. a.b for package a.b.
   */
  public String getQualifiedName() {
    return myQualifiedName;
  }
}
