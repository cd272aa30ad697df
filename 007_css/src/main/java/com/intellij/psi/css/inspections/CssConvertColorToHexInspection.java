/*
 * Reports a color term written as a function whose color is fully opaque. It offers a
 * ReplaceColorFix carrying the hex text from CssUtil.toHexColor. It looks only at function terms,
 * and the rgb inspection skips exactly those, so the two never report the same term.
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
 * Reports an opaque rgb() or hsl() color that can be written as a hex color, and offers the hex form.
 */
public class CssConvertColorToHexInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Color can be hex";
  }

  @NotNull
  public String getShortName() {
    return "CssConvertColorToHex";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssTerm(CssTerm term) {
        // Terms already written without a function, such as hex or named colors, are not looked
        // at.
        if (!(term.getFirstChild() instanceof CssFunction)) return;
        Color color = CssUtil.getColor(term);
        // A color CssUtil cannot work out is skipped, and so is any color whose alpha is below
        // 255.
        if (color != null && color.getAlpha() == 255) {
          holder.registerProblem(term, "Color can be written as " + CssUtil.toHexColor(color), ProblemHighlightType.WEAK_WARNING,
                                 new ReplaceColorFix(CssUtil.toHexColor(color)));
        }
      }
    };
  }
}
