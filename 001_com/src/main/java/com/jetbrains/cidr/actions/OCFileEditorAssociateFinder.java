/*
 * Supplies the file to open alongside an edited file in split mode: for an OCFile it returns the
 * associated file's virtual file. It returns null when split mode is off, when the PSI file is not
 * an OCFile, or when there is no associated file.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.fileEditor.impl.FileEditorAssociateFinder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.objc.psi.OCFile;

import org.jetbrains.annotations.NotNull;

public class OCFileEditorAssociateFinder implements FileEditorAssociateFinder {
  @Override
  public VirtualFile getAssociatedFileToOpen(@NotNull final Project project, @NotNull final VirtualFile original) {
    if (!OCSplitModeService.getInstance().isSplitMode()) return null;

    final PsiFile psiFile = PsiManager.getInstance(project).findFile(original);
    if (psiFile instanceof OCFile) {
      final OCFile associatedFile = ((OCFile)psiFile).getAssociatedFile();
      return associatedFile != null ? associatedFile.getVirtualFile() : null;
    }
    return null;
  }
}
