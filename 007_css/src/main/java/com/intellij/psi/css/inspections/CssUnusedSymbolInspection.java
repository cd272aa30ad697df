package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Reports class and id selectors no file of the project uses (on the fly: no place in the same file).
 */
public class CssUnusedSymbolInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Unused CSS selector";
  }

  @NotNull
  public String getShortName() {
    return "CssUnusedSymbol";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // The visitor gets the on-the-fly flag, since its search scope differs then.
    return new CssUnusedSymbolVisitor(holder, isOnTheFly);
  }
}
