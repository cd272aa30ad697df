package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Quick fix of an unused class or id: removes its selector, or its whole ruleset when that
 * selector is the ruleset's only one.
 */
public class RemoveUnusedSymbolIntentionAction implements LocalQuickFix {
  private final String mySymbolName;

  public RemoveUnusedSymbolIntentionAction(@NotNull String symbolName) {
    mySymbolName = symbolName;
  }

  @NotNull
  public String getName() {
    return "Remove unused selector '" + mySymbolName + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Remove unused selector";
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    CssSelector selector = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), CssSelector.class);
    CssRuleset ruleset = PsiTreeUtil.getParentOfType(selector, CssRuleset.class);
    // Nothing is done when the element is no longer inside a selector of a ruleset.
    if (selector == null || ruleset == null) return;
    if (ruleset.getSelectors().length == 1) {
      // the space before the ruleset (after it, when it is the first) goes with it
      PsiElement space = ruleset.getPrevSibling() instanceof PsiWhiteSpace ? ruleset.getPrevSibling() : ruleset.getNextSibling();
      if (space instanceof PsiWhiteSpace) space.delete();
      ruleset.delete();
      return;
    }
    // the comma and spaces between the selector and the one before it (after it, when it is the first) go with it
    PsiElement first = selector, last = selector;
    // In "a, .x, b", removing .x deletes ", .x" and removing a deletes "a, ", which leaves valid
    // lists. Because there are at least two selectors, the loops below always reach another
    // selector.
    if (selector == ruleset.getSelectors()[0]) {
      while (!(last.getNextSibling() instanceof CssSelector)) last = last.getNextSibling();
    }
    else {
      while (!(first.getPrevSibling() instanceof CssSelector)) first = first.getPrevSibling();
    }
    // The range runs in document order, from first through last.
    selector.getParent().deleteChildRange(first, last);
  }
}
