// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A leaf with no text of the file under it; getText gives the foreign text it stands for.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ForeignLeafType;

public class ForeignLeafPsiElement extends LeafPsiElement {
  private final String myText;

  public ForeignLeafPsiElement(ForeignLeafType type, CharSequence text) {
    super(type.getDelegate(), "");
    myText = text.toString();
  }

  public String getText() {
    return myText;
  }

  public int getTextLength() {
    return 0;
  }
}
