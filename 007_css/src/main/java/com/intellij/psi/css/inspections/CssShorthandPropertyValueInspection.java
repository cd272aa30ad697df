/*
 * Reports a declaration of one of the listed box shorthands whose value has more than four terms.
 * The name is taken from CssDescriptorsUtil.getCannonicalPropertyName, and a declaration without a
 * value is skipped.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a box shorthand (margin, padding, border-width, ...) with more than its four sides of values.
 */
public class CssShorthandPropertyValueInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Shorthand property value";
  }

  @NotNull
  public String getShortName() {
    return "CssShorthandPropertyValue";
  }

  /**
   * Looked up by exact string equality with the name the descriptor utility returns.
   */
  private static final List<String> BOX_SHORTHANDS =
    Arrays.asList("margin", "padding", "border-width", "border-style", "border-color", "border-radius");

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssDeclaration(CssDeclaration declaration) {
        CssTermList value = declaration.getValue();
        String name = CssDescriptorsUtil.getCannonicalPropertyName(declaration);
        // margin: 1px 2px 3px 4px 5px has five terms and is reported on the whole value. Four or
        // fewer terms pass.
        if (value != null && BOX_SHORTHANDS.contains(name) && value.getTerms().length > 4) {
          holder.registerProblem(value, "'" + name + "' takes at most 4 values", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }
    };
  }
}
