// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Collects the problems an inspection's visitor registers.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<ProblemDescriptor>();

  public ProblemsHolder(PsiFile file, boolean onTheFly) {
    myOnTheFly = onTheFly;
    myFile = file;
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType type, LocalQuickFix... fixes) {
    registerProblem(element, null, description, type, fixes);
  }

  public void registerProblem(PsiReference reference, String description, ProblemHighlightType type) {
    // Quick fixes that the reference offers as a LocalQuickFixProvider are not passed on here,
    // whereas the platform registers them with the problem.
    registerProblem(reference.getElement(), reference.getRangeInElement(), description, type);
  }

  public void registerProblem(final PsiElement element, final TextRange range, final String description,
                              final ProblemHighlightType type, final LocalQuickFix... fixes) {
    myProblems.add(new ProblemDescriptor() {
      public PsiElement getPsiElement() {
        return element;
      }

      public TextRange getTextRangeInElement() {
        return range;
      }

      public QuickFix[] getFixes() {
        return fixes;
      }

      public String getDescriptionTemplate() {
        return description;
      }
    });
  }

  public List<ProblemDescriptor> getResults() {
    return myProblems;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }

  private final PsiFile myFile;

  public PsiFile getFile() {
    return myFile;
  }

  public void registerProblem(PsiElement element, String description, LocalQuickFix... fixes) {
    registerProblem(element, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType type, TextRange rangeInElement, LocalQuickFix... fixes) {
    registerProblem(element, rangeInElement, description, type, fixes);
  }
}
