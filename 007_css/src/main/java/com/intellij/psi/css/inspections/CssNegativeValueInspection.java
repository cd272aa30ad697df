/*
 * Looks at each declaration whose property, once CssDescriptorsUtil has removed case and hacks, is
 * one that isNonNegative names. It reports every negative length, number or percentage term in the
 * value, each as its own problem.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a negative value for a property that takes no negative values.
 */
public class CssNegativeValueInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Negative value";
  }

  @NotNull
  public String getShortName() {
    return "CssNegativeValue";
  }

  /**
   * Matched by the shape of the name: padding and its sides by prefix, and any name ending in
   * width or height, so max-width, border-width and line-height all count.
   */
  private static boolean isNonNegative(String name) {
    return name.startsWith("padding") || name.endsWith("width") || name.endsWith("height") || name.equals("font-size") ||
           name.equals("line-height") || name.equals("border-radius") || name.equals("opacity");
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssDeclaration(CssDeclaration declaration) {
        CssTermList value = declaration.getValue();
        // The canonical name turns "*WIDTH" and "_width" into width, so hacked names are checked
        // as well.
        String name = CssDescriptorsUtil.getCannonicalPropertyName(declaration);
        if (value == null || !isNonNegative(name)) return;
        // For padding: 4px -2px only the second term is reported.
        for (CssTerm term : value.getTerms()) {
          if (term.getTermType() == CssTermTypes.NEGATIVE_LENGTH || term.getTermType() == CssTermTypes.NEGATIVE_NUMBER ||
              term.getTermType() == CssTermTypes.NEGATIVE_PERCENTAGE) {
            holder.registerProblem(term, "'" + name + "' can't be negative", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
        }
      }
    };
  }
}
