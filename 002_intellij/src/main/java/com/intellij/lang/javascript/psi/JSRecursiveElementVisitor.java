package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/**
 * A JavaScript visitor that goes on into the children of each element it visits.
 */
public class JSRecursiveElementVisitor extends JSElementVisitor {
  /**
   * An override of a visit method that skips super stops the descent below that element.
   */
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
