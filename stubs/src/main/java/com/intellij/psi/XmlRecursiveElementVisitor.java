// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

public class XmlRecursiveElementVisitor extends XmlElementVisitor {
  /** Goes on into the element's children. */
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
