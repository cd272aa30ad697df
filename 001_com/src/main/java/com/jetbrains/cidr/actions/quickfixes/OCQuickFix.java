package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * A fix of an Objective-C problem: offered both as an intention in the Alt+Enter list of the
 * annotator's problems and as a quick fix of an inspection's problem.
 */
public abstract class OCQuickFix implements IntentionAction, LocalQuickFix {
  protected abstract String getTextInternal();

  @NotNull
  public String getText() {
    return getTextInternal();
  }

  @NotNull
  public String getName() {
    return getText();
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return true;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    invoke(file);
  }

  protected abstract void invoke(PsiFile file);

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    invoke(descriptor.getPsiElement().getContainingFile());
  }

  public boolean startInWriteAction() {
    return true;
  }
}
