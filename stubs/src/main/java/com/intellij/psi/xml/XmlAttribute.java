// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;

public interface XmlAttribute extends XmlElement, PsiNamedElement {
  String getValue();

  XmlTag getParent();
}
