// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;

public abstract class XmlElementVisitor extends PsiElementVisitor {
  public void visitXmlToken(XmlToken token) {
    visitElement(token);
  }

  public void visitXmlTag(XmlTag tag) {
    visitElement(tag);
  }

  public void visitXmlAttribute(XmlAttribute attribute) {
    visitElement(attribute);
  }

  public void visitXmlAttributeValue(XmlAttributeValue value) {
    visitElement(value);
  }
}
