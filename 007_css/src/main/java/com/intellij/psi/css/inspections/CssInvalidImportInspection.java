/*
 * Reports each @import whose parent node is not of type CSS_IMPORT_LIST, the only place this
 * inspection accepts one; an @import with no parent is reported too.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.impl.CssElementTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Reports an @import that follows a rule: imports must come before all other rules.
 */
public class CssInvalidImportInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Misplaced @import";
  }

  @NotNull
  public String getShortName() {
    return "CssInvalidImport";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssImport(CssImport cssImport) {
        // Only the parent's node type is tested, not the import's position in the file text; any
        // @import outside a CSS_IMPORT_LIST node is reported.
        if (cssImport.getParent() == null || cssImport.getParent().getNode().getElementType() != CssElementTypes.CSS_IMPORT_LIST) {
          holder.registerProblem(cssImport, "@import must come before all other rules", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }
    };
  }
}
