// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;

public class PsiManagerImpl extends PsiManagerEx {
  public PsiManagerImpl(Project project) {
    super(project);
  }
}
