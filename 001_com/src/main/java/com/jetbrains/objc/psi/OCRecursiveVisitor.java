package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;

/**
 * A visitor that goes down into the children of every element it visits.
 */
public class OCRecursiveVisitor extends OCVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
