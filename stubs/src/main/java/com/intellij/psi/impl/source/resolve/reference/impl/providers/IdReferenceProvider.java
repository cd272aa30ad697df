// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class IdReferenceProvider {
  /** The reference of an id attribute's value to itself: the id it declares. */
  public static class GlobalAttributeValueSelfReference implements PsiReference {
    private final PsiElement myElement;
    private final boolean mySoft;

    public GlobalAttributeValueSelfReference(PsiElement element, boolean soft) {
      myElement = element;
      mySoft = soft;
    }

    public PsiElement getElement() {
      return myElement;
    }

    public TextRange getRangeInElement() {
      String text = myElement.getText();
      int quote = text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'') ? 1 : 0;
      return new TextRange(quote, text.length() - quote);
    }

    public PsiElement resolve() {
      return myElement;
    }

    public String getCanonicalText() {
      return getRangeInElement().substring(myElement.getText());
    }

    public boolean isReferenceTo(PsiElement element) {
      return element == myElement;
    }

    public boolean isSoft() {
      return mySoft;
    }
  }
}
