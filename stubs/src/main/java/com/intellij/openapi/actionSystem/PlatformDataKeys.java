// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PlatformDataKeys {
  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
  public static final DataKey<DeleteProvider> DELETE_ELEMENT_PROVIDER = DataKey.create("deleteElementProvider");
  public static final DataKey<com.intellij.openapi.editor.Editor> EDITOR = DataKey.create("editor");
  public static final DataKey<com.intellij.pom.Navigatable[]> NAVIGATABLE_ARRAY = DataKey.create("NavigatableArray");
}
