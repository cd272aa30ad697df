package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration: a type and its declarators, e.g. "int _count, _x;".
 */
public interface OCDeclaration extends OCElement {
  @NotNull
  List<OCDeclarator> getDeclarators();

  /**
   * The type the declaration starts with, as "const int" in "const int a, *b;".
   */
  @Nullable
  default OCTypeElement getTypeElement() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCTypeElement) return (OCTypeElement)child;
    }
    return null;
  }
}
