// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A token type standing for another one, with the text it carries.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public class TokenWrapper extends IElementType {
  private final IElementType myDelegate;
  private final String myValue;

  public TokenWrapper(IElementType delegate, CharSequence value) {
    super("Wrapper", delegate.getLanguage());
    myDelegate = delegate;
    myValue = value.toString();
  }

  public IElementType getDelegate() {
    return myDelegate;
  }

  public String getValue() {
    return myValue;
  }

  public String toString() {
    return "Wrapper (" + myDelegate + ")";
  }
}
