// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A tag: '<', its name, attributes, '>', its content and end tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;
import com.intellij.psi.xml.XmlTokenType;

import java.util.ArrayList;
import java.util.List;

public class XmlTagImpl extends CompositePsiElement implements XmlTag {
  public XmlTagImpl() {
    super(XmlElementType.XML_TAG);
  }

  public String getName() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlToken && ((XmlToken)child).getTokenType() == XmlTokenType.XML_TAG_NAME) return child.getText();
    }
    return "";
  }

  public String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  public String getNamespacePrefix() {
    String name = getName();
    return name.indexOf(':') < 0 ? "" : name.substring(0, name.indexOf(':'));
  }

  public XmlAttribute[] getAttributes() {
    List<XmlAttribute> result = new ArrayList<XmlAttribute>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlAttribute) result.add((XmlAttribute)child);
    }
    return result.toArray(new XmlAttribute[result.size()]);
  }

  public XmlAttribute getAttribute(String qname) {
    for (XmlAttribute attribute : getAttributes()) {
      // The name is matched ignoring case for every tag here, whereas the platform ignores case
      // only for HTML tags.
      if (attribute.getName().equalsIgnoreCase(qname)) return attribute;
    }
    return null;
  }

  public String getAttributeValue(String qname) {
    XmlAttribute attribute = getAttribute(qname);
    return attribute == null ? null : attribute.getValue();
  }

  public XmlTag[] getSubTags() {
    List<XmlTag> result = new ArrayList<XmlTag>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlTag) result.add((XmlTag)child);
    }
    return result.toArray(new XmlTag[result.size()]);
  }

  public XmlTag findFirstSubTag(String qname) {
    for (XmlTag tag : getSubTags()) {
      // Names are matched ignoring case here too; the platform does so only for HTML.
      if (tag.getName().equalsIgnoreCase(qname)) return tag;
    }
    return null;
  }

  /** Adds a copy of the element as the tag's last child, before its end tag. */
  public PsiElement add(PsiElement element) {
    // Any element, an attribute too, goes before the end tag here, and a tag without one gets it
    // appended at the end; the platform places an added attribute among the tag's attributes and
    // first expands an empty tag.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlToken && ((XmlToken)child).getTokenType() == XmlTokenType.XML_END_TAG_START) return addBefore(element, child);
    }
    return super.add(element);
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor) ((XmlElementVisitor)visitor).visitXmlTag(this);
    else visitor.visitElement(this);
  }

  public String toString() {
    return "XmlTag:" + getName();
  }

  /** The references the registered reference providers give the tag. */
  public com.intellij.psi.PsiReference[] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
