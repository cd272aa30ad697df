// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class DeleteHandler {
  public static void deletePsiElement(PsiElement[] elements, Project project) {
    // Files and folders are deleted from disk once the user confirms, as the IDE's delete does.
    if (elements.length > 0 && elements[0] instanceof com.intellij.psi.PsiFileSystemItem &&
        com.intellij.openapi.ui.Messages.showYesNoDialog(project, "Delete " + elements.length + " item" + (elements.length == 1 ? "" : "s") + " from disk?", "Delete",
                                                         com.intellij.openapi.ui.Messages.getQuestionIcon()) != com.intellij.openapi.ui.Messages.YES) return;
    for (PsiElement each : elements) {
      // Non-file elements go without asking here; the platform asks before any deletion.
      if (!(each instanceof com.intellij.psi.PsiFileSystemItem)) {
        each.delete();
        continue;
      }
      try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(new java.io.File(((com.intellij.psi.PsiFileSystemItem)each).getVirtualFile().getPath()).toPath())) {
        for (java.nio.file.Path path : (Iterable<java.nio.file.Path>)paths.sorted(java.util.Comparator.reverseOrder())::iterator) java.nio.file.Files.delete(path);
      }
      catch (java.io.IOException e) {
        throw new com.intellij.util.IncorrectOperationException("Can't delete " + each + ": " + e.getMessage());
      }
    }
  }
}
