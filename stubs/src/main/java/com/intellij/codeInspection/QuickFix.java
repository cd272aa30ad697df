// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface QuickFix<D extends CommonProblemDescriptor> {
  String getName();

  void applyFix(Project project, D descriptor);
}
