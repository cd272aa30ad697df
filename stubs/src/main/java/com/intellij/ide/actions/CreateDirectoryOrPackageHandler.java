// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Validates a new directory name and creates the directory (nested ones for each delimiter).
package com.intellij.ide.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;

import java.io.File;

public class CreateDirectoryOrPackageHandler implements InputValidator {
  private final Project myProject;
  private final PsiDirectory myDirectory;
  private final String myDelimiters;
  private PsiDirectory myCreatedElement;

  /**
   * isDirectory is ignored: always a directory, where the platform makes a package if false.
   */
  public CreateDirectoryOrPackageHandler(Project project, PsiDirectory directory, boolean isDirectory, String delimiters) {
    myProject = project;
    myDirectory = directory;
    myDelimiters = delimiters;
  }

  public boolean canClose(String inputString) {
    String name = inputString.trim();
    if (name.isEmpty()) return false;
    for (char delimiter : myDelimiters.toCharArray()) name = name.replace(delimiter, '/');
    File dir = new File(myDirectory.getVirtualFile().getPath(), name);
    if (dir.exists() || !dir.mkdirs()) return false;
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(dir);
    myCreatedElement = file == null ? null : PsiManager.getInstance(myProject).findDirectory(file);
    return myCreatedElement != null;
  }

  public PsiDirectory getCreatedElement() {
    return myCreatedElement;
  }
}
