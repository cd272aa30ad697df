/*
 * For each block, counts the distinct property names that begin with "margin-" and, separately,
 * "padding-". The block is reported once for each of the two whose count is exactly four, so one
 * block can get two problems.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a block that sets all four sides of margin or padding apart, where one shorthand would do.
 */
public class CssOptimizeSimilarPropertiesInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Properties that can be one shorthand";
  }

  @NotNull
  public String getShortName() {
    return "CssOptimizeSimilarProperties";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssBlock(CssBlock block) {
        for (String shorthand : new String[]{"margin", "padding"}) {
          // A set, so a side declared twice counts once: margin-top twice plus margin-left gives
          // 2, not 3.
          Set<String> sides = new HashSet<String>();
          for (CssDeclaration declaration : block.getDeclarations()) {
            String name = CssDescriptorsUtil.getCannonicalPropertyName(declaration);
            // Names go through getCannonicalPropertyName first, so *margin-top counts as
            // margin-top; any name with the prefix counts, not only the four sides.
            if (name.startsWith(shorthand + "-")) sides.add(name);
          }
          // Exactly four distinct names are needed: margin-top, -right, -bottom and -left give a
          // report, while three or five give none.
          if (sides.size() == 4) {
            holder.registerProblem(block, "The four " + shorthand + " properties can be replaced with '" + shorthand + "'",
                                   ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
        }
      }
    };
  }
}
