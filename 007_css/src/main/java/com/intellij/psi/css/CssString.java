package com.intellij.psi.css;

/**
 * A quoted string.
 */
public interface CssString extends CssElement {
  String getValue();
}
