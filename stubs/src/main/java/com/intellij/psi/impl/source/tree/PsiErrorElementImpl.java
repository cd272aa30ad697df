// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;

public class PsiErrorElementImpl extends CompositePsiElement implements PsiErrorElement {
  private final String myErrorDescription;

  public PsiErrorElementImpl(String errorDescription) {
    super(TokenType.ERROR_ELEMENT);
    myErrorDescription = errorDescription;
  }

  public String getErrorDescription() {
    return myErrorDescription;
  }

  public void accept(PsiElementVisitor visitor) {
    visitor.visitErrorElement(this);
  }

  public TreeElement copyElement() {
    PsiErrorElementImpl copy = new PsiErrorElementImpl(myErrorDescription);
    for (TreeElement child = getFirstChildNode(); child != null; child = child.getTreeNext()) copy.rawAddChildren(child.copyElement());
    return copy;
  }

  public String toString() {
    return "PsiErrorElement:" + myErrorDescription;
  }
}
