// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class DeleteHandler {
  public static void deletePsiElement(PsiElement[] elements, Project project) {
    for (PsiElement each : elements) each.delete();
  }
}
