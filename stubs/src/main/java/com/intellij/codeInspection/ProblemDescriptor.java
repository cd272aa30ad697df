// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface ProblemDescriptor extends CommonProblemDescriptor {
  PsiElement getPsiElement();

  TextRange getTextRangeInElement();

  QuickFix[] getFixes();
}
