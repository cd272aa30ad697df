/*
 * Checks every rgb() or rgba() call that is the first child of a CSS term. The call must have
 * three arguments for rgb and four for rgba; a wrong count is reported on the function and stops
 * the check. Otherwise each of the first three arguments must read as a channel, and each one that
 * does not is reported on its own.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;

import org.jetbrains.annotations.NotNull;

/**
 * Reports an rgb() or rgba() call whose arguments are not three colour channels (0-255 or 0-100%), plus an alpha for rgba.
 */
public class CssRgbFunctionInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Invalid rgb() arguments";
  }

  @NotNull
  public String getShortName() {
    return "CssRgbFunction";
  }

  /**
   * A value ending in % is parsed as a double and must lie in 0 to 100, so 12.5% passes and 101%
   * fails. Any other value must be a whole integer in 0 to 255, so 255 passes and 12.5 or 256
   * fail. Text that does not parse returns false instead of throwing.
   */
  private static boolean isChannel(String text) {
    try {
      if (text.endsWith("%")) {
        double percent = Double.parseDouble(text.substring(0, text.length() - 1));
        return percent >= 0 && percent <= 100;
      }
      int value = Integer.parseInt(text);
      return value >= 0 && value <= 255;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssTerm(CssTerm term) {
        if (!(term.getFirstChild() instanceof CssFunction)) return;
        CssFunction function = (CssFunction)term.getFirstChild();
        // The name is lowercased, so RGB(...) is checked like rgb(...).
        String name = function.getName().toLowerCase();
        if (!name.equals("rgb") && !name.equals("rgba")) return;
        CssTermList list = function.getTermList();
        // A call with no term list counts as having zero arguments, so it is reported for its
        // count.
        CssTerm[] args = list == null ? new CssTerm[0] : list.getTerms();
        if (args.length != (name.equals("rgb") ? 3 : 4)) {
          holder.registerProblem(function, name + "() needs " + (name.equals("rgb") ? 3 : 4) + " arguments", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          return;
        }
        for (int i = 0; i < 3; i++) {
          if (!isChannel(args[i].getText().trim())) {
            holder.registerProblem(args[i], "A colour channel is 0 to 255 or 0% to 100%", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
        }
      }
    };
  }
}
