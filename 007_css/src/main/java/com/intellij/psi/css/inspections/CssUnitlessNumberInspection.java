/*
 * Reports non-zero numbers without a unit in a declaration whose property accepts a length but
 * neither a number nor an integer. The property's descriptor value is searched through its nested
 * groups for typed values. Only when that search finds a length and no number type is each number
 * term of the declaration checked.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPropertyValue;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.util.table.CssTypedPropertyValue;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a non-zero number without a unit where the property wants a length.
 */
public class CssUnitlessNumberInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Number without a unit";
  }

  @NotNull
  public String getShortName() {
    return "CssUnitlessNumber";
  }

  /** True when the values take lengths but no plain numbers, those of the properties they refer to included (font's line height). */
  private static boolean takesLengthOnly(CssPropertyValue value) {
    return takes(value, "length") && !takes(value, "number") && !takes(value, "integer");
  }

  /**
   * Depth-first search. A typed child matches on its value type string, a group child is searched
   * in turn, and any other child is passed over. The first match returns true.
   */
  private static boolean takes(CssPropertyValue value, String type) {
    for (CssPropertyValue child : value.getChildren()) {
      if (child instanceof CssTypedPropertyValue) {
        if (((CssTypedPropertyValue)child).getValueType().equals(type)) return true;
      }
      else if (child.isGroup() && takes(child, type)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssDeclaration(CssDeclaration declaration) {
        CssPropertyDescriptor descriptor = declaration.getDescriptor();
        CssTermList value = declaration.getValue();
        // A declaration with no descriptor, for example an unknown property, or with no value is
        // not checked.
        if (descriptor == null || value == null || !takesLengthOnly(descriptor.getValue())) return;
        for (CssTerm term : value.getTerms()) {
          // Zero needs no unit, so width: 0 passes while width: 10 and width: -5 are reported. The
          // term's trimmed text is parsed as a double to tell 0 from other numbers.
          if ((term.getTermType() == CssTermTypes.NUMBER || term.getTermType() == CssTermTypes.NEGATIVE_NUMBER) &&
              Double.parseDouble(term.getText().trim()) != 0) {
            holder.registerProblem(term, "Number without a unit", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
        }
      }
    };
  }
}
