package com.intellij.psi.css;

/**
 * The comma-separated selectors of a ruleset.
 */
public interface CssSelectorList extends CssElement {
  /**
   * One selector per comma-separated item: "h1, .title" gives two.
   */
  CssSelector[] getSelectors();
}
