// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.psi.xml.XmlTag;

public abstract class XmlRecursiveElementVisitor extends PsiElementVisitor {
  // Every element's children are visited; a tag goes through visitXmlTag.
  public void visitElement(PsiElement element) {
    if (element instanceof XmlTag) {
      visitXmlTag((XmlTag)element);
    }
    else {
      element.acceptChildren(this);
    }
  }

  public void visitXmlTag(XmlTag tag) {
    tag.acceptChildren(this);
  }
}
