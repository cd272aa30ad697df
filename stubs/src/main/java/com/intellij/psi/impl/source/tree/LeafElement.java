// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.tree.IElementType;

public class LeafElement extends TreeElement {
  private final IElementType myType;
  private final CharSequence myText;

  public LeafElement(IElementType type, CharSequence text) {
    myType = type;
    myText = text;
  }

  public IElementType getElementType() {
    return myType;
  }

  public String getText() {
    return myText.toString();
  }

  public int getTextLength() {
    return myText.length();
  }

  public TreeElement copyElement() {
    return ASTFactory.leaf(myType, myText);
  }
}
