// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer ourInstance = new DaemonCodeAnalyzer();

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return ourInstance;
  }

  /**
   * Does nothing in this stub; the platform restarts highlighting of the open files.
   */
  public void restart() {
  }

  public void restart(com.intellij.psi.PsiFile file) {
  }
}
