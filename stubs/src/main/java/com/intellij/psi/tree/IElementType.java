// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IElementType {
  private final String myDebugName;
  private final Language myLanguage;

  public IElementType(String debugName, Language language) {
    myDebugName = debugName;
    myLanguage = language;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public String toString() {
    return myDebugName;
  }

  public static final IElementType[] EMPTY_ARRAY = new IElementType[0];
}
