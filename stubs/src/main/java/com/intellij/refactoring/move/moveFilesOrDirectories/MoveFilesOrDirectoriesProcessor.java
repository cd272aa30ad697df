// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Moves files and folders on the disk into a folder, then tells the callback. References to the
// moved files are not searched for (the search flags are kept but not used).
package com.intellij.refactoring.move.moveFilesOrDirectories;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.util.IncorrectOperationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jetbrains.annotations.Nullable;

public class MoveFilesOrDirectoriesProcessor {
  private final Project myProject;
  private final PsiElement[] myElements;
  private final PsiDirectory myNewParent;
  private final MoveCallback myMoveCallback;
  private final Runnable myPrepareSuccessfulCallback;

  public MoveFilesOrDirectoriesProcessor(Project project, PsiElement[] elements, PsiDirectory newParent, boolean searchForReferences,
                                         boolean searchInComments, boolean searchInNonJavaFiles, @Nullable MoveCallback moveCallback,
                                         @Nullable Runnable prepareSuccessfulCallback) {
    myProject = project;
    myElements = elements;
    myNewParent = newParent;
    myMoveCallback = moveCallback;
    myPrepareSuccessfulCallback = prepareSuccessfulCallback;
  }

  public void run() {
    if (myPrepareSuccessfulCallback != null) myPrepareSuccessfulCallback.run();
    for (PsiElement each : myElements) {
      VirtualFile file = ((PsiFileSystemItem)each).getVirtualFile();
      File target = new File(myNewParent.getVirtualFile().getPath(), file.getName());
      try {
        // A target that already exists makes Files.move throw, and then the items moved before
        // stay moved and the callback does not run.
        Files.move(new File(file.getPath()).toPath(), target.toPath());
      }
      catch (IOException e) {
        throw new IncorrectOperationException("Cannot move " + file.getPath() + ": " + e.getMessage());
      }
      PsiManager.getInstance(myProject).dropPsi(file);
    }
    if (myMoveCallback != null) myMoveCallback.refactoringCompleted();
  }
}
