// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;

public abstract class InspectionProfileEntry {
  public abstract String getShortName();

  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  public boolean isEnabledByDefault() {
    return true;
  }
}
