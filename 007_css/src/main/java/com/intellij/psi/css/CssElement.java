package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

/**
 * An element of a CSS tree.
 */
public interface CssElement extends PsiElement {
}
