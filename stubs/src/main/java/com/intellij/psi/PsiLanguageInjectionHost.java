// Stand-in for the IDE platform's interface of this name: only the members this project calls.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
  interface Shred {
    PsiLanguageInjectionHost getHost();
  }
}
