// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

public class FileEditorManager {
  private static final FileEditorManager ourInstance = new FileEditorManager();

  /**
   * The project is ignored here; the platform keeps one manager per project.
   */
  public static FileEditorManager getInstance(Project project) {
    return ourInstance;
  }

  // The launcher shows no editor: the file it opens is printed.
  public List<Object> openEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    System.out.println("Opened in the editor: " + descriptor.getFile().getPath());
    return Collections.emptyList();
  }

  /** The editor the user works in: none, as the launcher's commands open no editor. */
  public com.intellij.openapi.editor.Editor getSelectedTextEditor() {
    return null;
  }
}
