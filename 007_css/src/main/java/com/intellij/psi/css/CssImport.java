package com.intellij.psi.css;

/**
 * An "@import url(...) media;" rule.
 */
public interface CssImport extends CssElement {
  String getUriString();

  /**
   * The media after the address, e.g. screen, print.
   */
  CssMediumList getMediumList();
}
