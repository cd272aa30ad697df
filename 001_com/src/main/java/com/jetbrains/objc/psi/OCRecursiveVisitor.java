package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;

/**
 * Visits an element and everything below it; a visit method that is overridden decides whether to
 * go on below its element.
 */
public class OCRecursiveVisitor extends OCVisitor {
  /**
   * Every OCVisitor method ends here by default, so an override that does not call super stops the
   * descent below its element.
   */
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
