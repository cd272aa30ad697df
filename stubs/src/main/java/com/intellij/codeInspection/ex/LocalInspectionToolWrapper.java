// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalInspectionTool;

public class LocalInspectionToolWrapper {
  private final LocalInspectionTool myTool;

  public LocalInspectionToolWrapper(LocalInspectionTool tool) {
    myTool = tool;
  }

  public LocalInspectionTool getTool() {
    return myTool;
  }
}
