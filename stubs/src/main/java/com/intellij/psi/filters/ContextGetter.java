// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.filters;

import com.intellij.codeInsight.completion.CompletionContext;
import com.intellij.psi.PsiElement;

public interface ContextGetter {
  Object[] get(PsiElement context, CompletionContext completionContext);
}
