// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;

public class ProjectUtil {
  /**
   * Empty here; the platform focuses the window.
   */
  public static void focusProjectWindow(Project project, boolean executeIfAppInactive) {
  }

  /** Opens the project at the path as the IDE does (by the registered open processors) and shows its project view. */
  public static Project openOrImport(String path, Project projectToClose, boolean forceOpenInNewFrame) {
    java.io.File file = new java.io.File(path);
    if (!new com.intellij.idea.OpenProjectCommand(System.out).run(file)) return null;
    return com.intellij.idea.OpenProjectCommand.open(file);
  }

  public static boolean closeAndDispose(Project project) {
    return com.intellij.openapi.project.ex.ProjectManagerEx.getInstanceEx().closeAndDispose(project);
  }
}
