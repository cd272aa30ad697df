package com.jetbrains.objc.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCTokenTypes;

import java.io.Reader;

/**
 * The scanner of a .strings file: "key" = "value"; pairs, where a key or value may also be a bare
 * word, with C comments between them. A string runs to its closing quote, or to the end of the
 * line when it has none; while highlighting, an unclosed string stops at the line's end instead
 * of taking the rest of the file.
 */
public class _OCStringsLexer implements FlexLexer {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;
  private boolean myHighlighting;

  /**
   * The reader is ignored; the text always comes through reset.
   */
  public _OCStringsLexer(Reader reader) {
  }

  public void forHighlighting() {
    myHighlighting = true;
  }

  public int yystate() {
    return myState;
  }

  public int getTokenEnd() {
    return myTokenEnd;
  }

  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myTokenStart = myTokenEnd = start;
    myEnd = end;
    myState = initialState;
  }

  private char at(int i) {
    return i < myEnd ? myBuffer.charAt(i) : '\0';
  }

  public IElementType advance() {
    int i = myTokenStart = myTokenEnd;
    if (i >= myEnd) return null;
    char c = at(i);
    // White space includes line breaks, so a run of blank lines is one token.
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(at(i))) i++;
      myTokenEnd = i;
      return TokenType.WHITE_SPACE;
    }
    // The line comment stops before the '\n', which then goes to the white-space token.
    if (c == '/' && at(i + 1) == '/') {
      while (i < myEnd && at(i) != '\n') i++;
      myTokenEnd = i;
      return OCTokenTypes.EOL_COMMENT;
    }
    if (c == '/' && at(i + 1) == '*') {
      i += 2;
      while (i < myEnd && !(at(i) == '*' && at(i + 1) == '/')) i++;
      myTokenEnd = Math.min(i + 2, myEnd);
      return OCTokenTypes.BLOCK_COMMENT;
    }
    if (c == '"') {
      i++;
      while (i < myEnd && at(i) != '"' && !(myHighlighting && at(i) == '\n')) i += at(i) == '\\' ? 2 : 1;
      // A trailing backslash can step i past the end, and the min keeps the token inside the text.
      myTokenEnd = Math.min(at(i) == '"' ? i + 1 : i, myEnd);
      return OCTokenTypes.STRING_LITERAL;
    }
    // A bare word may contain dots, so a.b.c is one identifier.
    if (Character.isJavaIdentifierPart(c) || c == '.') {
      while (i < myEnd && (Character.isJavaIdentifierPart(at(i)) || at(i) == '.')) i++;
      myTokenEnd = i;
      return OCTokenTypes.IDENTIFIER;
    }
    // Only '=' and ';' are punctuation here; any other character is one BAD_CHARACTER.
    myTokenEnd = i + 1;
    return c == '=' ? OCTokenTypes.EQ : c == ';' ? OCTokenTypes.SEMICOLON : TokenType.BAD_CHARACTER;
  }
}
