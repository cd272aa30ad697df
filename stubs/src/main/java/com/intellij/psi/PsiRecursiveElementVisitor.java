// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor {
  public PsiRecursiveElementVisitor() {
  }

  /**
   * The argument is ignored here; the platform then visits every root of the file.
   */
  public PsiRecursiveElementVisitor(boolean visitAllFileRoots) {
  }

  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
