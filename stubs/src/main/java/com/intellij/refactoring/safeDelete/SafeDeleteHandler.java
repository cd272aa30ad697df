// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Safe Delete: the elements are deleted from their files (the host shows no dialog of usages).
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class SafeDeleteHandler {
  public static void invoke(Project project, PsiElement[] elements, boolean checkDelegates) {
    for (PsiElement element : elements) {
      if (element.isValid()) element.delete();
    }
  }
}
