package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;

/**
 * A class named by a tag's text in a .xib archive: an object's custom class
 * ("ID.CustomClassName") or a class description's "className".
 */
public class XibClassReference extends IBClassReference {
  public XibClassReference(PsiElement element) {
    super(element);
  }

  protected String getClassName() {
    String name = getSymbolName();
    // The tag text may carry white space or line breaks around the name; null stays null.
    return name == null ? null : name.trim();
  }
}
