package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

/**
 * Splits property-list text into the tokens of {@link PbxTokenType}: punctuation, bare values,
 * quoted strings (with their quotes and escapes kept) and comments. White space is skipped; a
 * character that starts no token is a {@link TokenType#BAD_CHARACTER}. At the end the token type
 * is null.
 */
public class PbxLexer {
  private CharSequence myText;
  private int myStart;
  private int myEnd;
  private IElementType myTokenType;

  /**
   * Example: a = "x\"y"; gives VALUE a, EQ, one STRING_LITERAL holding "x\"y" with its quotes,
   * then SEMICOLON.
   */
  public void start(CharSequence text) {
    myText = text;
    // Lexing starts at offset 0, and the first token is read at once, so getTokenType is valid
    // right after start.
    myEnd = 0;
    nextToken();
  }

  /**
   * Moves to the next token, skipping comments.
   */
  public void nextToken() {
    // Stops at a non-comment token or at the end, where the type is null.
    do {
      nextTokenOrComment();
    }
    while (myTokenType == PbxTokenType.COMMENT);
  }

  public void nextTokenOrComment() {
    int i = myEnd;
    int length = myText.length();
    while (i < length && Character.isWhitespace(myText.charAt(i))) i++;
    myStart = i;
    // At the end the token is empty and its type is null; further calls stay there.
    if (i >= length) {
      myEnd = i;
      myTokenType = null;
      return;
    }
    char c = myText.charAt(i);
    myEnd = i + 1;
    switch (c) {
      case '{': myTokenType = PbxTokenType.LBRACE; return;
      case '}': myTokenType = PbxTokenType.RBRACE; return;
      case '(': myTokenType = PbxTokenType.LPAR; return;
      case ')': myTokenType = PbxTokenType.RPAR; return;
      case '=': myTokenType = PbxTokenType.EQ; return;
      case ';': myTokenType = PbxTokenType.SEMICOLON; return;
      case ',': myTokenType = PbxTokenType.COMMA; return;
      case '"':
        // an unterminated string runs to the end of the text and is a bad character
        myTokenType = TokenType.BAD_CHARACTER;
        for (int j = i + 1; j < length; j++) {
          char each = myText.charAt(j);
          // A backslash skips the next character, so an escaped quote does not end the string.
          if (each == '\\') {
            j++;
          }
          else if (each == '"') {
            myEnd = j + 1;
            myTokenType = PbxTokenType.STRING_LITERAL;
            return;
          }
        }
        myEnd = length;
        return;
      case '/':
        if (i + 1 < length && myText.charAt(i + 1) == '*') {
          // An unclosed block comment runs to the end of the text and is a bad character.
          int close = myText.toString().indexOf("*/", i + 2);
          myEnd = close < 0 ? length : close + 2;
          myTokenType = close < 0 ? TokenType.BAD_CHARACTER : PbxTokenType.COMMENT;
          return;
        }
        if (i + 1 < length && myText.charAt(i + 1) == '/') {
          int eol = myText.toString().indexOf('\n', i);
          // A line comment stops before its newline; the next call skips that newline as white
          // space.
          myEnd = eol < 0 ? length : eol;
          myTokenType = PbxTokenType.COMMENT;
          return;
        }
    }
    // A '/' that starts no comment falls out of the switch and begins a value, as in the path
    // /usr/lib.
    if (isValueChar(c)) {
      while (myEnd < length && isValueChar(myText.charAt(myEnd))) myEnd++;
      myTokenType = PbxTokenType.VALUE;
      return;
    }
    myTokenType = TokenType.BAD_CHARACTER;
  }

  private static boolean isValueChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '/' || c == ':' || c == '.' || c == '-';
  }

  public IElementType getTokenType() {
    return myTokenType;
  }

  public String getTokenText() {
    return myText.subSequence(myStart, myEnd).toString();
  }

  public int getTokenStart() {
    return myStart;
  }

  /**
   * 1-based line of the current token, for error messages.
   */
  public int getLineNumber() {
    int line = 1;
    for (int i = 0; i < myStart; i++) {
      if (myText.charAt(i) == '\n') line++;
    }
    return line;
  }
}
