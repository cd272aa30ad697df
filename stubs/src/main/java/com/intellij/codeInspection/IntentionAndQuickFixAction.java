// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A fix that is both an intention (Alt+Enter on the file) and a quick fix of a problem.
package com.intellij.codeInspection;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class IntentionAndQuickFixAction implements LocalQuickFix {
  public abstract String getName();

  public abstract String getFamilyName();

  public abstract void applyFix(Project project, PsiFile file, Editor editor);

  public final void applyFix(Project project, ProblemDescriptor descriptor) {
    applyFix(project, descriptor.getPsiElement().getContainingFile(), null);
  }
}
