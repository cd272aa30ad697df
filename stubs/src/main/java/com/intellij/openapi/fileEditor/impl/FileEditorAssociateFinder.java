// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Names the file the editor opens beside one the user opens (extension "fileEditorAssociateFinder").
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileEditorAssociateFinder {
  VirtualFile getAssociatedFileToOpen(Project project, VirtualFile original);
}
