package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

/**
 * What this stands for at a place: the class whose member the place is in.
 */
public class ContextResolver {
  /**
   * The walk starts at this element and stops before its file.
   */
  private final PsiElement myContext;

  public ContextResolver(PsiElement context) {
    myContext = context;
  }

  /** The qualified name of the class, null outside one. */
  public String getQualifierAsString() {
    // Null both outside any class and for a class without a qualified name.
    JSClass aClass = JSResolveUtil.getClassOfContext(myContext);
    return aClass == null ? null : aClass.getQualifiedName();
  }
}
