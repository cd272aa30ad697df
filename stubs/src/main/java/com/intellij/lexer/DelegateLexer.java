// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public class DelegateLexer extends LexerBase {
  protected final Lexer myDelegate;

  public DelegateLexer(Lexer delegate) {
    myDelegate = delegate;
  }

  public final Lexer getDelegate() {
    return myDelegate;
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myDelegate.start(buffer, startOffset, endOffset, initialState);
  }

  public int getState() {
    return myDelegate.getState();
  }

  public IElementType getTokenType() {
    return myDelegate.getTokenType();
  }

  public int getTokenStart() {
    return myDelegate.getTokenStart();
  }

  public int getTokenEnd() {
    return myDelegate.getTokenEnd();
  }

  public void advance() {
    myDelegate.advance();
  }

  public CharSequence getBufferSequence() {
    return myDelegate.getBufferSequence();
  }

  public int getBufferEnd() {
    return myDelegate.getBufferEnd();
  }
}
