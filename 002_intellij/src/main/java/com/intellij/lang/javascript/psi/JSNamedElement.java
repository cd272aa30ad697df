package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;

/**
 * A declaration with a name: function, variable, parameter, property. It owns its name's
 * identifier, as the spell checker's default tokenizer takes it.
 */
public interface JSNamedElement extends JSElement, PsiNameIdentifierOwner {
  /** The identifier that holds the name. */
  PsiElement getNameIdentifier();

  /** The node of the name identifier, or null. */
  ASTNode findNameIdentifier();
}
