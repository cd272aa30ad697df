// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class InjectedLanguageManager {
  public static InjectedLanguageManager getInstance(Project project) {
    // Gives a new instance per call; the platform returns the project's one service.
    return new InjectedLanguageManager();
  }

  /** Nothing is injected into other languages here. */
  public boolean isInjectedFragment(PsiElement file) {
    return false;
  }
}
