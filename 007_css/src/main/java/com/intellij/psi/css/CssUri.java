package com.intellij.psi.css;

/**
 * A term "url(...)".
 */
public interface CssUri extends CssElement {
  String getValue();
}
