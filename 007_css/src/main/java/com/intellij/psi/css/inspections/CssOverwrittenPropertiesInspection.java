/*
 * Reports, within each CSS block, a declaration that a later declaration of the same property
 * makes useless. Property names are compared as CssDescriptorsUtil.getCannonicalPropertyName
 * returns them. For each declaration the visitor scans the later ones and reports it at the first
 * one that wins, then moves on.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a declaration that a later declaration of the same property in the block overrides.
 */
public class CssOverwrittenPropertiesInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Overwritten property";
  }

  @NotNull
  public String getShortName() {
    return "CssOverwrittenProperties";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssBlock(CssBlock block) {
        CssDeclaration[] declarations = block.getDeclarations();
        for (int i = 0; i < declarations.length; i++) {
          String name = CssDescriptorsUtil.getCannonicalPropertyName(declarations[i]);
          for (int j = i + 1; j < declarations.length; j++) {
            // A later match wins when it is important or the earlier one is not. For a: 1
            // !important; a: 2 nothing is reported, while for a: 1; a: 2 !important the first
            // declaration is reported.
            if (name.equals(CssDescriptorsUtil.getCannonicalPropertyName(declarations[j])) &&
                (declarations[j].isImportant() || !declarations[i].isImportant())) {
              holder.registerProblem(declarations[i], "'" + name + "' is overwritten by a later declaration",
                                     ProblemHighlightType.LIKE_UNUSED_SYMBOL);
              // The break keeps a declaration from being reported once for each later duplicate:
              // a: 1; a: 2; a: 3 gives two problems, not three.
              break;
            }
          }
        }
      }
    };
  }
}
