// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;

public class CodeStyleSettingsManager {
  private static final CodeStyleSettings ourSettings = new CodeStyleSettings();

  public static CodeStyleSettings getSettings(Project project) {
    return ourSettings;
  }
}
