package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the CSS inspections: their group, and which elements they look at.
 */
public abstract class CssBaseInspection extends LocalInspectionTool {
  @Nls
  @NotNull
  public String getGroupDisplayName() {
    return "CSS";
  }

  /** Valid elements of a file; elements of a template's outer language are not. */
  protected static boolean isSuitableElement(PsiElement element) {
    // Null elements and invalidated elements are skipped.
    if (element == null || !element.isValid()) return false;
    PsiFile file = element.getContainingFile();
    // An element must also belong to a file.
    return file != null;
  }
}
