// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The character data of a tag's content, from its first word to its last.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;

public class XmlTextImpl extends CompositePsiElement implements XmlText {
  public XmlTextImpl() {
    super(XmlElementType.XML_TEXT);
  }

  /** The text takes the value, as one run of character data. */
  public void setValue(String s) {
    TreeElement first = getFirstChildNode();
    // Inserted unescaped, where the platform escapes markup characters.
    addChild(new XmlTokenImpl(XmlTokenType.XML_DATA_CHARACTERS, s), first);
    removeRange(first, null);
  }

  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  public String toString() {
    return "XmlText";
  }
}
