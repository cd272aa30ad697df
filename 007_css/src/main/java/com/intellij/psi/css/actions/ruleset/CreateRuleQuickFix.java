package com.intellij.psi.css.actions.ruleset;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.css.impl.util.references.HtmlCssClassOrIdReference;

import org.jetbrains.annotations.NotNull;

/**
 * Quick fix of a class or id with no rule: creates the rule with the given creator, e.g. in one of
 * the style sheets the page links.
 */
public class CreateRuleQuickFix implements LocalQuickFix {
  private final HtmlCssClassOrIdReference myReference;
  private final StyleCreator myCreator;

  public CreateRuleQuickFix(@NotNull HtmlCssClassOrIdReference reference, @NotNull StyleCreator creator) {
    myReference = reference;
    myCreator = creator;
  }

  @NotNull
  public String getName() {
    // e.g. "Create rule '.title' in " followed by the creator's name. An id gets # instead of the
    // period.
    return "Create rule '" + (myReference.isId() ? "#" : ".") + myReference.getCanonicalText() + "' in " + myCreator.getName();
  }

  @NotNull
  public String getFamilyName() {
    // The family is the same for every creator, so these fixes group together.
    return "Create CSS rule";
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // No editor is passed. The creator works from the file holding the reference and from the
    // reference itself.
    myCreator.createStyle(myReference.getElement().getContainingFile(), null, myReference);
  }
}
