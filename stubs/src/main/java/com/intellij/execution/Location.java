// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class Location<E extends PsiElement> {
  public abstract E getPsiElement();

  public abstract Project getProject();
}
