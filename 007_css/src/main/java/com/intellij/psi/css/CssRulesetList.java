package com.intellij.psi.css;

/**
 * The rulesets and media blocks of a stylesheet.
 */
public interface CssRulesetList extends CssElement {
  CssRuleset[] getRulesets();

  CssRuleset[] getRulesets(boolean allMedias);
}
