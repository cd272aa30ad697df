/*
 * Checks each font-family declaration outside @font-face and reports its whole value when none of
 * its terms is a generic family or inherit. Each term's text is trimmed and lower-cased before the
 * comparison, so the match ignores case.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a font-family list that does not end in a generic family, the fallback every browser has;
 * not in @font-face, where font-family names the face.
 */
public class CssNoGenericFontNameInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "No generic font name";
  }

  @NotNull
  public String getShortName() {
    return "CssNoGenericFontName";
  }

  private static final List<String> GENERIC_FAMILIES = Arrays.asList("serif", "sans-serif", "cursive", "fantasy", "monospace");

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssDeclaration(CssDeclaration declaration) {
        CssTermList value = declaration.getValue();
        // Any property other than font-family, a missing value, or a declaration inside @font-face
        // ends the check early.
        if (value == null || !"font-family".equals(CssDescriptorsUtil.getCannonicalPropertyName(declaration)) ||
            CssUtil.isInsideFontFace(declaration)) return;
        for (CssTerm term : value.getTerms()) {
          String text = term.getText().trim().toLowerCase();
          // One generic term anywhere ends the check: Arial, SERIF is not reported, while Arial,
          // Helvetica is.
          if (GENERIC_FAMILIES.contains(text) || text.equals("inherit")) return;
        }
        // The problem is placed on the whole term list rather than on one term, since no single
        // term is at fault.
        holder.registerProblem(value, "The font list has no generic font family", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
      }
    };
  }
}
