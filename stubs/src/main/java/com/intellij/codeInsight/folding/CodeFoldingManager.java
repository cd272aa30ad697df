// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The folding of editors: an editor without a window keeps no fold regions, so there is nothing to update.
package com.intellij.codeInsight.folding;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class CodeFoldingManager {
  public static CodeFoldingManager getInstance(Project project) {
    // A new manager on each call here; the platform gives the project's single service.
    return new CodeFoldingManager();
  }

  public void updateFoldRegions(Editor editor) {
  }
}
