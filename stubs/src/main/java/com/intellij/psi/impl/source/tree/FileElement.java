// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.util.CharTable;

public class FileElement extends LazyParseableElement {
  private final CharTable myCharTable;
  private PsiElement myPsi;

  public FileElement(ILazyParseableElementType type, CharSequence text, CharTable charTable) {
    super(type, text);
    myCharTable = charTable;
  }

  public CharTable getCharTable() {
    return myCharTable;
  }

  public void setPsi(PsiElement psi) {
    myPsi = psi;
  }

  public PsiElement getPsi() {
    return myPsi;
  }
}
