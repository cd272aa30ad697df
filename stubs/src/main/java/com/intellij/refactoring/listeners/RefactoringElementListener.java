// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public interface RefactoringElementListener {
  void elementMoved(PsiElement newElement);

  void elementRenamed(PsiElement newElement);
}
