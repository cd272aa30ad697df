// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;

public class ProjectUtil {
  public static void focusProjectWindow(Project project, boolean executeIfAppInactive) {
  }

  public static boolean closeAndDispose(Project project) {
    return com.intellij.openapi.project.ex.ProjectManagerEx.getInstanceEx().closeAndDispose(project);
  }
}
