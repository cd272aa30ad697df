// Stand-in for the IDE platform's class of this name: only what the copies of XML trees need.
// The platform's own tree factory for XML and HTML: the nodes of a copied tag, attribute or text
// keep their PSI classes, so an added tag is an XmlTag.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.impl.source.xml.XmlAttributeImpl;
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl;
import com.intellij.psi.impl.source.xml.XmlDocumentImpl;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.impl.source.xml.XmlTextImpl;
import com.intellij.psi.impl.source.xml.XmlTokenImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

public class XmlASTFactory extends ASTFactory {
  public CompositeElement createComposite(IElementType type) {
    if (type == XmlElementType.XML_TAG) return new XmlTagImpl();
    if (type == XmlElementType.XML_DOCUMENT) return new XmlDocumentImpl();
    if (type == XmlElementType.XML_ATTRIBUTE) return new XmlAttributeImpl();
    if (type == XmlElementType.XML_ATTRIBUTE_VALUE) return new XmlAttributeValueImpl();
    if (type == XmlElementType.XML_TEXT) return new XmlTextImpl();
    return null;
  }

  public LeafElement createLeaf(IElementType type, CharSequence text) {
    return type == XmlTokenType.XML_COMMENT_CHARACTERS ? new PsiCommentImpl(type, text) : new XmlTokenImpl(type, text);
  }
}
