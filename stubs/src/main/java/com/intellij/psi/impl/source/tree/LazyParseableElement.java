// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Keeps its text until a child is first asked for; then its type's parseContents builds the children.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.ILazyParseableElementType;

public class LazyParseableElement extends CompositeElement {
  private CharSequence myText;
  private boolean myParsing;

  public LazyParseableElement(ILazyParseableElementType type, CharSequence text) {
    super(type);
    myText = text;
  }

  protected void ensureParsed() {
    if (myText == null || myParsing || !(getElementType() instanceof ILazyParseableElementType)) return;
    myParsing = true;
    try {
      ASTNode parsed = ((ILazyParseableElementType)getElementType()).parseContents(this);
      if (parsed != null) rawAddChildren((TreeElement)parsed);
      myText = null;
    }
    finally {
      myParsing = false;
    }
  }

  public CharSequence getChars() {
    return myText != null ? myText : getText();
  }

  public String getText() {
    return myText != null && myParsing ? myText.toString() : super.getText();
  }

  public int getTextLength() {
    return myText != null && myParsing ? myText.length() : super.getTextLength();
  }
}
