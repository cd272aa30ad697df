// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface INativeFileType extends FileType {
  boolean openFileInAssociatedApplication(Project project, VirtualFile file);
}
