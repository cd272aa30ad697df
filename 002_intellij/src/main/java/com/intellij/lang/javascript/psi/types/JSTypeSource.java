package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;

/**
 * Where a type was read from: the element whose value has it.
 */
public class JSTypeSource {
  private final PsiElement mySourceElement;

  public JSTypeSource(PsiElement sourceElement) {
    // The element may be null; a JSTypeImpl read from such a source has no scope.
    mySourceElement = sourceElement;
  }

  public PsiElement getSourceElement() {
    return mySourceElement;
  }
}
