package com.intellij.psi.css;

/**
 * A selector: simple selectors joined by combinators.
 */
public interface CssSelector extends CssElement {
  /**
   * The simple selectors, without the combinators that join them.
   */
  CssSimpleSelector[] getSimpleSelectors();
}
