// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The inspection profile being edited: the registered tools, whose settings are kept in memory.
package com.intellij.codeInspection;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ex.InspectionToolRegistrar;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.psi.PsiElement;

import java.io.IOException;

public class ModifiableModel {
  public Object getInspectionTool(String shortName, PsiElement element) {
    LocalInspectionTool tool = InspectionToolRegistrar.findTool(shortName);
    return tool == null ? null : new LocalInspectionToolWrapper(tool);
  }

  public boolean isProperSetting(HighlightDisplayKey key) {
    return false;
  }

  public void commit() throws IOException {
  }
}
