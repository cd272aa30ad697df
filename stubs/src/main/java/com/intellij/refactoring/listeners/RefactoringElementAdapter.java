// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public abstract class RefactoringElementAdapter implements RefactoringElementListener, UndoRefactoringElementListener {
  public final void elementMoved(PsiElement newElement) {
    elementRenamedOrMoved(newElement);
  }

  public final void elementRenamed(PsiElement newElement) {
    elementRenamedOrMoved(newElement);
  }

  protected abstract void elementRenamedOrMoved(PsiElement newElement);
}
