// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Splits a string literal into its plain parts (of the literal's type) and its escape sequences:
// \n, \t, \", \\, octal and \x hex ones are valid, any other backslash sequence is not.
package com.intellij.lexer;

import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;

public class StringLiteralLexer extends LexerBase {
  private static final String SIMPLE_ESCAPES = "ntrbfav0'\"\\?";
  private final char myQuote;
  private final IElementType myLiteralType;
  private CharSequence myBuffer;
  private int myBufferEnd;
  private int myStart;
  private int myEnd;
  private IElementType myType;

  public StringLiteralLexer(char quote, IElementType originalLiteralToken) {
    myQuote = quote;
    myLiteralType = originalLiteralToken;
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myEnd = startOffset;
    locate();
  }

  private void locate() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) {
      myType = null;
      return;
    }
    if (myBuffer.charAt(myStart) != '\\' || myStart + 1 >= myBufferEnd) {
      myEnd = myStart + 1;
      while (myEnd < myBufferEnd && myBuffer.charAt(myEnd) != '\\') myEnd++;
      myType = myLiteralType;
      return;
    }
    char next = myBuffer.charAt(myStart + 1);
    myEnd = myStart + 2;
    if (next == 'x' || Character.isDigit(next)) {
      while (myEnd < myBufferEnd && Character.digit(myBuffer.charAt(myEnd), next == 'x' ? 16 : 8) >= 0) myEnd++;
      myType = next == 'x' && myEnd == myStart + 2 || next > '7' ? StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN
                                                                 : StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
      return;
    }
    myType = SIMPLE_ESCAPES.indexOf(next) >= 0 || next == myQuote ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
                                                                  : StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
  }

  public int getState() {
    return 0;
  }

  public IElementType getTokenType() {
    return myType;
  }

  public int getTokenStart() {
    return myStart;
  }

  public int getTokenEnd() {
    return myEnd;
  }

  public void advance() {
    locate();
  }

  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myBufferEnd;
  }
}
