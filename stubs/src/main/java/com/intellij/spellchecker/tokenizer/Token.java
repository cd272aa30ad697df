// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A piece of an element's text the spell checker checks, and how it splits it into words.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.Splitter;

public class Token {
  private final PsiElement myElement;
  private final String myText;
  private final boolean myUseRename;
  private final int myOffset;
  private final Splitter mySplitter;

  public Token(PsiElement element, Splitter splitter) {
    this(element, element.getText(), false, 0, splitter);
  }

  public Token(PsiElement element, boolean useRename, Splitter splitter) {
    this(element, element.getText(), useRename, 0, splitter);
  }

  /** The text stands at the offset in the element. */
  public Token(PsiElement element, String text, boolean useRename, int offset, Splitter splitter) {
    myElement = element;
    myText = text;
    myUseRename = useRename;
    myOffset = offset;
    mySplitter = splitter;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public String getText() {
    return myText;
  }

  public boolean isUseRename() {
    return myUseRename;
  }

  public int getOffset() {
    return myOffset;
  }

  public Splitter getSplitter() {
    return mySplitter;
  }
}
