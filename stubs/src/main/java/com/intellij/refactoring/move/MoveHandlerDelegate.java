// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A way to move elements, registered as <refactoring.moveHandler implementation=".."/>: the Move
// action hands the elements to the first one that can move them.
package com.intellij.refactoring.move;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public abstract class MoveHandlerDelegate {
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer) {
    return false;
  }

  /** Moves the elements into the target (null: the target is asked for). */
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
  }
}
