// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/**
 * With no range given, this stub refers to the whole element text, whereas the platform takes the
 * element's value range.
 */
public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  protected boolean mySoft;

  public PsiReferenceBase(T element, boolean soft) {
    myElement = element;
    mySoft = soft;
  }

  public T getElement() {
    return myElement;
  }

  public boolean isSoft() {
    return mySoft;
  }

  // The whole element.
  public TextRange getRangeInElement() {
    if (myRangeInElement != null) return myRangeInElement;
    return new TextRange(0, myElement.getTextLength());
  }

  public String getCanonicalText() {
    return getRangeInElement().substring(myElement.getText());
  }

  public boolean isReferenceTo(PsiElement element) {
    return element != null && element.equals(resolve());
  }

  private TextRange myRangeInElement;

  public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    this(element, soft);
    myRangeInElement = rangeInElement;
  }
}
