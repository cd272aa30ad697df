/*
 * Structure view node for one ruleset, shown as a leaf.
 */
package com.intellij.psi.css.impl.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.css.CssRuleset;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * A ruleset in the structure view, shown by its selectors.
 */
public class CssRulesetElement extends PsiTreeElementBase<CssRuleset> {
  public CssRulesetElement(CssRuleset ruleset) {
    super(ruleset);
  }

  @NotNull
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // Rulesets have no children in the view, so their declarations are not listed.
    return Collections.emptyList();
  }

  public String getPresentableText() {
    final CssRuleset ruleset = getElement();
    // When getElement gives null, the fixed text "unknown" is shown instead.
    return ruleset != null ? ruleset.getPresentableText() : "unknown";
  }
}
