// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;

public interface XmlTag extends XmlElement, PsiNamedElement {
  String getLocalName();

  String getNamespacePrefix();

  XmlAttribute getAttribute(String qname);

  String getAttributeValue(String qname);

  XmlTag[] getSubTags();

  XmlTag findFirstSubTag(String qname);

  // The text elements among the tag's children.
  default XmlTagValue getValue() {
    final java.util.List<XmlText> texts = new java.util.ArrayList<XmlText>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlText) texts.add((XmlText)child);
    }
    return () -> texts.toArray(new XmlText[texts.size()]);
  }

  /** The enclosing tag, or null at the root. */
  default XmlTag getParentTag() {
    com.intellij.psi.PsiElement parent = getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }
}
