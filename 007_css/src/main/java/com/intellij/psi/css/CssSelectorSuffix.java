package com.intellij.psi.css;

import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;

/**
 * A part of a simple selector after its tag name.
 */
public interface CssSelectorSuffix extends CssElement {
  /**
   * A shared empty array for a simple selector with no suffixes.
   */
  CssSelectorSuffix[] EMPTY_ARRAY = new CssSelectorSuffix[0];

  boolean isMatch(XmlTag tag, CssResolver resolver);
}
