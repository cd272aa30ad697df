package com.intellij.psi.css;

import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;

/**
 * A tag name (or "*") with its suffixes: classes, ids, pseudo classes, attributes.
 */
public interface CssSimpleSelector extends CssElement {
  String getElementName();

  String getNamespaceName();

  CssSelectorSuffix[] getSelectorSuffixes();

  /**
   * True for "*", which matches any tag name.
   */
  boolean isUniversalSelector();

  boolean isMatch(XmlTag tag, CssResolver resolver);
}
