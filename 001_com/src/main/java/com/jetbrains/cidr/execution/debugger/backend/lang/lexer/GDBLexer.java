/*
 * Tokenizes console text for the platform's lexer interface: start sets the range and reads the
 * first token, and each advance reads the next one from where the last ended. The lexer keeps no
 * state between tokens, so getState is always 0 and the initial state is ignored.
 */
package com.jetbrains.cidr.execution.debugger.backend.lang.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.execution.debugger.backend.lang.GDBTokenType;

/**
 * Splits a console line into white space, quoted strings (with backslash escapes), numbers, words
 * (names, options, paths: letters, digits and _ - . / $ : @) and single other characters.
 */
public class GDBLexer extends LexerBase {
  private CharSequence myBuffer;
  private int myEnd;
  private int myStart;
  private int myTokenEnd;
  private IElementType myType;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myType;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public void advance() {
    // A null type tells callers there are no more tokens.
    myStart = myTokenEnd;
    if (myStart >= myEnd) {
      myType = null;
      return;
    }
    char c = myBuffer.charAt(myStart);
    int i = myStart + 1;
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      myType = TokenType.WHITE_SPACE;
    }
    else if (c == '"' || c == '\'') {
      while (i < myEnd && myBuffer.charAt(i) != c) i += myBuffer.charAt(i) == '\\' ? 2 : 1;
      // Inside a string a backslash skips the next character, so \" does not close it; an
      // unterminated string, or a backslash at the very end, runs to the range end, and Math.min
      // keeps the token from passing it.
      i = Math.min(i + 1, myEnd);
      myType = GDBTokenType.STRING;
    }
    else if (Character.isDigit(c)) {
      while (i < myEnd && Character.isLetterOrDigit(myBuffer.charAt(i))) i++;
      // A number also takes following letters, so 0x1f is one NUMBER, but 1.5 gives NUMBER 1 then
      // WORD .5, since the dot is a word part.
      myType = GDBTokenType.NUMBER;
    }
    else if (isWordPart(c)) {
      while (i < myEnd && isWordPart(myBuffer.charAt(i))) i++;
      myType = GDBTokenType.WORD;
    }
    else {
      myType = GDBTokenType.SYMBOL;
    }
    myTokenEnd = i;
  }

  private static boolean isWordPart(char c) {
    return Character.isLetterOrDigit(c) || "_-./$:@".indexOf(c) >= 0;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}
