// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.filters;

import com.intellij.psi.PsiElement;

public interface ElementFilter {
  boolean isAcceptable(Object element, PsiElement context);
}
