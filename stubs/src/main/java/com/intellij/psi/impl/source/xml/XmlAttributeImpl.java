// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;

public class XmlAttributeImpl extends CompositePsiElement implements XmlAttribute {
  public XmlAttributeImpl() {
    super(XmlElementType.XML_ATTRIBUTE);
  }

  public String getName() {
    return getFirstChild().getText();
  }

  public String getValue() {
    XmlAttributeValue value = getValueElement();
    return value == null ? null : value.getValue();
  }

  public XmlAttributeValue getValueElement() {
    return PsiTreeUtil.getChildOfType(this, XmlAttributeValue.class);
  }

  public XmlTag getParent() {
    return (XmlTag)super.getParent();
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor) ((XmlElementVisitor)visitor).visitXmlAttribute(this);
    else visitor.visitElement(this);
  }

  public String toString() {
    return "XmlAttribute:" + getName();
  }

  public TextRange getValueTextRange() {
    XmlAttributeValue value = getValueElement();
    return value == null ? new TextRange(0, 0) : value.getValueTextRange().shiftRight(-value.getTextRange().getStartOffset());
  }

  public void setValue(String value) {
    XmlAttributeValueImpl valueElement = (XmlAttributeValueImpl)getValueElement();
    // An attribute with no value is left unchanged in this stub, whereas the platform gives it an
    // equals sign and a quoted value.
    if (valueElement == null) return;
    com.intellij.lang.ASTNode token = valueElement.findChildByType(com.intellij.psi.xml.XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN);
    com.intellij.lang.ASTNode end = valueElement.findChildByType(com.intellij.psi.xml.XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER);
    valueElement.addChild(new XmlTokenImpl(com.intellij.psi.xml.XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, value), token != null ? token : end);
    if (token != null) valueElement.removeChild(token);
  }
}
