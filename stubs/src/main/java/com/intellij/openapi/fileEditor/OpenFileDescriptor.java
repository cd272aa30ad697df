// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor {
  private final Project myProject;
  private final VirtualFile myFile;

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, 0);
  }

  /**
   * The offset is dropped here, while the platform puts the caret there.
   */
  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
  }

  public Project getProject() {
    return myProject;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  /** Opens the file in an editor; a file of a native type goes to the application associated with it instead. */
  public void navigate(boolean requestFocus) {
    FileType type = myFile.getFileType();
    if (type instanceof INativeFileType && ((INativeFileType)type).openFileInAssociatedApplication(myProject, myFile)) return;
    FileEditorManager.getInstance(myProject).openEditor(this, requestFocus);
  }

  public boolean canNavigate() {
    return myFile.isValid();
  }

  public boolean canNavigateToSource() {
    return canNavigate();
  }

}
