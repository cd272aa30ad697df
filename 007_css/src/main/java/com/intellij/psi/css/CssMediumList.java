package com.intellij.psi.css;

/**
 * The media of an import or a media block: "screen, print".
 */
public interface CssMediumList extends CssElement {
  /**
   * e.g. screen and print for "screen, print".
   */
  String[] getMediaTypes();

  /** True when the list is empty or names "screen" or "all". */
  boolean isScreen();
}
