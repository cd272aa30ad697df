package com.intellij.psi.css;

import com.intellij.util.IncorrectOperationException;

/**
 * The contents of a CSS file or style tag: imports, then the list of rulesets.
 */
public interface CssStylesheet extends CssElement {
  CssRulesetList getRulesetList();

  CssRuleset[] getRulesets();

  CssImport[] getImports();

  /** Adds a copy of the ruleset at the end of the ruleset list, on a line of its own; returns the copy. */
  CssRuleset addRuleset(CssRuleset ruleset) throws IncorrectOperationException;
}
