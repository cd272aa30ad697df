// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool extends InspectionProfileEntry {
  public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);
}
