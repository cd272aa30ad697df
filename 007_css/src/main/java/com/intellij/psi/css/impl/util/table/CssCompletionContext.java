package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermType;

import org.jetbrains.annotations.Nullable;

/**
 * The terms of a declaration's value that come before the completion place, the last one first:
 * each context holds one term and links to the context of the terms before it.
 */
public class CssCompletionContext {
  private final PsiElement myElement;
  private final CssCompletionContext myParent;

  public CssCompletionContext(@Nullable PsiElement element, @Nullable CssCompletionContext parent) {
    myElement = element;
    myParent = parent;
  }

  public boolean isEmpty() {
    return myElement == null;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public CssCompletionContext getParent() {
    return myParent;
  }

  public int getLength() {
    // An empty context counts 0 and each non-empty link adds 1, so a chain of three terms gives 3.
    // The count stops at a null parent or an empty one.
    return isEmpty() ? 0 : 1 + (myParent == null ? 0 : myParent.getLength());
  }

  /** True for no type, or when the last term is of the type. */
  public boolean matchesTermType(@Nullable CssTermType type) {
    // A null element, or one that is not a CssTerm, never matches a non-null type.
    return type == null || (myElement instanceof CssTerm && ((CssTerm)myElement).getTermType() == type);
  }
}
