// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An attribute value with its quotes; its references come from the registered reference providers.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;

public class XmlAttributeValueImpl extends CompositePsiElement implements XmlAttributeValue {
  public XmlAttributeValueImpl() {
    super(XmlElementType.XML_ATTRIBUTE_VALUE);
  }

  public String getValue() {
    String text = getText();
    return text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'') ? text.substring(1, text.length() - 1) : text;
  }

  /** The range of the value without its quotes, in the file. */
  public TextRange getValueTextRange() {
    TextRange range = getTextRange();
    int quote = getText().length() >= 2 && (getText().charAt(0) == '"' || getText().charAt(0) == '\'') ? 1 : 0;
    return new TextRange(range.getStartOffset() + quote, range.getEndOffset() - quote);
  }

  public PsiReference[] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor) ((XmlElementVisitor)visitor).visitXmlAttributeValue(this);
    else visitor.visitElement(this);
  }
}
