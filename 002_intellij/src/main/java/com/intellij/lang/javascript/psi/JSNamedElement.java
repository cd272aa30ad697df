package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/**
 * A declaration with a name: function, variable, parameter, property.
 */
public interface JSNamedElement extends JSElement, PsiNamedElement {
  /** The identifier that holds the name. */
  PsiElement getNameIdentifier();

  /** The node of the name identifier, or null. */
  ASTNode findNameIdentifier();
}
