package com.intellij.psi.css;

/**
 * Selectors with a declaration block: "h1, .title { color: red }".
 */
public interface CssRuleset extends CssElement {
  /**
   * A shared empty array for returning no rulesets.
   */
  CssRuleset[] EMPTY_ARRAY = new CssRuleset[0];

  CssSelectorList getSelectorList();

  CssSelector[] getSelectors();

  CssBlock getBlock();

  String getPresentableText();
}
