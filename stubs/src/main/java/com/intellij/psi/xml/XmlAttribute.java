// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;

import com.intellij.psi.PsiNamedElement;

public interface XmlAttribute extends XmlElement, PsiNamedElement {
  String getValue();

  XmlTag getParent();

  XmlAttributeValue getValueElement();

  /** Where the value stands in the value element: without its quotes. */
  TextRange getValueTextRange();

  /** The value takes the text, between the quotes it has. */
  void setValue(String value);
}
