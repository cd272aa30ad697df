// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final Project myProject;
  private final E myElement;

  public PsiLocation(Project project, E element) {
    myProject = project;
    myElement = element;
  }

  @Override
  public E getPsiElement() {
    return myElement;
  }

  @Override
  public Project getProject() {
    return myProject;
  }
}
