/*
 * Reports a color term not written as a function, such as a hex or named color whose color CssUtil
 * can work out. It offers a ReplaceColorFix carrying the rgb() text from CssUtil.toRgbColor. It is
 * the counterpart of the hex inspection, which looks only at function terms.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.impl.util.CssUtil;
import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a hex or named color that can be written as rgb(); off unless turned on.
 */
public class CssConvertColorToRgbInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Color can be rgb()";
  }

  @NotNull
  public String getShortName() {
    return "CssConvertColorToRgb";
  }

  public boolean isEnabledByDefault() {
    // Off by default, so it runs only once a user turns it on.
    return false;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssTerm(CssTerm term) {
        // Function terms are skipped so that rgb() and hsl() colors are not offered a conversion
        // to rgb().
        if (term.getFirstChild() instanceof CssFunction) return;
        Color color = CssUtil.getColor(term);
        // Unlike the hex inspection, no alpha check is made; the problem is registered at
        // INFORMATION level.
        if (color != null) {
          holder.registerProblem(term, "Color can be written as " + CssUtil.toRgbColor(color), ProblemHighlightType.INFORMATION,
                                 new ReplaceColorFix(CssUtil.toRgbColor(color)));
        }
      }
    };
  }
}
