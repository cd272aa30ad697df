// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Moves files and folders into a folder.
package com.intellij.refactoring.move.moveFilesOrDirectories;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.MoveHandlerDelegate;

import org.jetbrains.annotations.Nullable;

public class MoveFilesOrDirectoriesHandler extends MoveHandlerDelegate {
  /** Files and folders of the disk, and a target (when given) that is a folder. */
  @Override
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer) {
    if (elements.length == 0 || targetContainer != null && !(targetContainer instanceof PsiDirectory)) return false;
    for (PsiElement each : elements) {
      if (!(each instanceof PsiFileSystemItem) || ((PsiFileSystemItem)each).getVirtualFile() == null) return false;
    }
    return true;
  }

  @Override
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    // With a null target nothing moves here; the platform asks for one.
    if (targetContainer instanceof PsiDirectory) {
      new MoveFilesOrDirectoriesProcessor(project, elements, (PsiDirectory)targetContainer, false, false, false, callback, null).run();
    }
  }
}
