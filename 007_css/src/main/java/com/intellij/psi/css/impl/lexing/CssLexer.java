/*
 * Turns CSS text into tokens one at a time for the platform lexer API. start() sets the range and
 * state and reads the first token, advance() moves to the next one, and the getters report the
 * current token. lex() chooses the token from its first character and a few of the following ones.
 * Only the url(...) state carries over between tokens, and getState reports the state in force
 * where the current token began, so lexing can resume there.
 */
package com.intellij.psi.css.impl.lexing;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

/**
 * The CSS tokenizer. Function names ("rgb", "url", "expression") stop before their '(' and the
 * text of an unquoted url(...) is one CSS_URL token; the state says where inside a url(...) the
 * lexer stands: 0 outside, 1 after "url", 2 after its '('.
 */
public class CssLexer extends LexerBase {
  private CharSequence myBuffer;
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  /**
   * myState is the state for the next token and is written by lex(); myTokenState copies it before
   * lex() runs, so it holds the state the current token started in.
   */
  private int myState;
  private int myTokenState;
  /**
   * Null once the end of the range is reached.
   */
  private IElementType myTokenType;

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    // Setting the end rather than the start lets advance() begin the first token at startOffset,
    // the same way it begins every later one.
    myTokenEnd = startOffset;
    myState = initialState;
    // The first token is read at once, so the getters are valid right after start.
    advance();
  }

  public int getState() {
    return myTokenState;
  }

  public IElementType getTokenType() {
    return myTokenType;
  }

  public int getTokenStart() {
    return myTokenStart;
  }

  public int getTokenEnd() {
    return myTokenEnd;
  }

  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myEnd;
  }

  public void advance() {
    myTokenStart = myTokenEnd;
    // Copied before lex() changes myState, so getState matches the start of this token.
    myTokenState = myState;
    if (myTokenStart >= myEnd) {
      myTokenType = null;
      return;
    }
    myTokenType = lex();
  }

  private char at(int i) {
    // Past the end this yields '\0', so lookahead such as at(i + 1) never reads out of range. '\0'
    // is no letter, digit, blank or quote, so every scanning loop stops there.
    return i < myEnd ? myBuffer.charAt(i) : '\0';
  }

  private boolean startsWith(int i, String s) {
    if (i + s.length() > myEnd) return false;
    for (int k = 0; k < s.length(); k++) {
      if (myBuffer.charAt(i + k) != s.charAt(k)) return false;
    }
    return true;
  }

  private static boolean isNameStart(char c) {
    // A backslash starts an escape, and every character above 127 counts as a name character.
    return Character.isLetter(c) || c == '_' || c > 127 || c == '\\';
  }

  private static boolean isNameChar(char c) {
    return isNameStart(c) || Character.isDigit(c) || c == '-';
  }

  private static boolean isWhite(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
  }

  private int skipName(int i) {
    while (i < myEnd && isNameChar(at(i))) i += at(i) == '\\' ? 2 : 1;
    // A backslash takes the next character with it, so an escape at the very end steps past myEnd
    // and the clamp brings it back. For "#a\" with myEnd 3, skipName(1) goes 1 to 2 to 4 and
    // returns 3.
    return Math.min(i, myEnd);
  }

  private IElementType lex() {
    int i = myTokenStart;
    char c = at(i);
    int state = myState;
    // The state is saved and then reset to 0, so any token not handled below ends a url(...)
    // context; the branches that keep the context set myState again.
    myState = 0;
    if (isWhite(c)) {
      while (i < myEnd && isWhite(at(i))) i++;
      myTokenEnd = i;
      // Blanks keep whatever state was in force. In "url( a.png )" this gives URI_START, LPAREN,
      // whitespace, URL "a.png", whitespace, and then ')' as RPAREN, which returns the state to 0.
      myState = state == 0 ? 0 : state;
      return CssElementTypes.CSS_WHITE_SPACE;
    }
    // State 1 only follows URI_START, which is produced only when '(' comes next.
    if (state == 1 && c == '(') {
      myTokenEnd = i + 1;
      myState = 2;
      return CssElementTypes.CSS_LPAREN;
    }
    // An unquoted url argument runs up to ')' or a blank. For "url(a.png)" the tokens are
    // URI_START "url", LPAREN, URL "a.png", and then ')' reaches the switch below as RPAREN.
    if (state == 2 && c != '"' && c != '\'' && c != ')') {
      while (i < myEnd && at(i) != ')' && !isWhite(at(i))) i++;
      myTokenEnd = i;
      myState = 2;
      return CssElementTypes.CSS_URL;
    }
    if (c == '/' && at(i + 1) == '*') {
      int close = indexOf("*/", i + 2);
      // An unterminated comment runs to the end of the range.
      myTokenEnd = close < 0 ? myEnd : close + 2;
      return CssElementTypes.CSS_COMMENT;
    }
    if (c == '"' || c == '\'') {
      i++;
      while (i < myEnd && at(i) != c && at(i) != '\n') i += at(i) == '\\' ? 2 : 1;
      // A string stops at its matching quote or at a newline, and a backslash skips the next
      // character. The closing quote is included only when found, and the clamp covers an escape
      // at the very end; for 'ab followed by a newline the token is 'ab.
      myTokenEnd = Math.min(at(i) == c ? i + 1 : i, myEnd);
      // A string inside url( keeps state 2, so any further unquoted text before ')' is still lexed
      // as URL.
      myState = state == 2 ? 2 : 0;
      return CssElementTypes.CSS_STRING_TOKEN;
    }
    if (startsWith(i, "<!--")) return token(i + 4, CssElementTypes.CSS_CDO);
    if (startsWith(i, "-->")) return token(i + 3, CssElementTypes.CSS_CDC);
    if (c == '@') {
      int end = skipName(i + 1);
      // Lowercased, so "@MEDIA" matches as well.
      String word = myBuffer.subSequence(i, end).toString().toLowerCase();
      myTokenEnd = end;
      if (word.equals("@import")) return CssElementTypes.CSS_IMPORT_SYM;
      if (word.equals("@media")) return CssElementTypes.CSS_MEDIA_SYM;
      if (word.equals("@page")) return CssElementTypes.CSS_PAGE_SYM;
      if (word.equals("@charset")) return CssElementTypes.CSS_CHARSET_SYM;
      if (word.equals("@font-face")) return CssElementTypes.CSS_FONTFACE_SYM;
      if (word.equals("@namespace")) return CssElementTypes.CSS_NAMESPACE_SYM;
      // A lone '@' with no name is a bad character; any other unknown name becomes a generic
      // at-keyword.
      return end == i + 1 ? CssElementTypes.CSS_BAD_CHARACTER : CssElementTypes.CSS_ATKEYWORD;
    }
    if (c == '#') {
      int end = skipName(i + 1);
      // A '#' with no name after it is a bad character.
      return token(end, end == i + 1 ? CssElementTypes.CSS_BAD_CHARACTER : CssElementTypes.CSS_HASH);
    }
    // A fraction is taken only when a digit follows the '.', so "2." gives NUMBER "2" and then
    // PERIOD, while ".5" is one NUMBER.
    if (Character.isDigit(c) || (c == '.' && Character.isDigit(at(i + 1)))) {
      while (Character.isDigit(at(i))) i++;
      if (at(i) == '.' && Character.isDigit(at(i + 1))) {
        i++;
        while (Character.isDigit(at(i))) i++;
      }
      // Units and '%' are separate tokens: "1.5em" gives NUMBER "1.5" and IDENT "em".
      return token(i, CssElementTypes.CSS_NUMBER);
    }
    // A '-' followed by a name start begins an identifier, as in "-moz-box"; "-5" gives MINUS and
    // then NUMBER.
    if (isNameStart(c) || (c == '-' && isNameStart(at(i + 1)))) {
      int end = skipName(i + 1);
      myTokenEnd = end;
      // The '(' is not part of the name token and comes next as its own token.
      if (at(end) == '(') {
        String name = myBuffer.subSequence(i, end).toString().toLowerCase();
        if (name.equals("url")) {
          myState = 1;
          return CssElementTypes.CSS_URI_START;
        }
        if (name.equals("expression")) return CssElementTypes.CSS_EXPRESSION;
        return CssElementTypes.CSS_FUNCTION_TOKEN;
      }
      return CssElementTypes.CSS_IDENT;
    }
    if (c == '!') {
      int j = i + 1;
      while (isWhite(at(j))) j++;
      // Only all-lowercase or all-uppercase "important" matches, and the token spans any blanks
      // after '!', so "! important" is one token. Otherwise the lone '!' is a bad character.
      if (startsWith(j, "important") || startsWith(j, "IMPORTANT")) return token(j + 9, CssElementTypes.CSS_IMPORTANT);
      return token(i + 1, CssElementTypes.CSS_BAD_CHARACTER);
    }
    // Two-character match operators are checked before the single-character switch, so "~=" is one
    // INCLUDES token and not TILDA followed by EQ.
    if (at(i + 1) == '=') {
      switch (c) {
        case '~': return token(i + 2, CssElementTypes.CSS_INCLUDES);
        case '|': return token(i + 2, CssElementTypes.CSS_DASHMATCH);
        case '^': return token(i + 2, CssElementTypes.CSS_BEGINS_WITH);
        case '$': return token(i + 2, CssElementTypes.CSS_ENDS_WITH);
        case '*': return token(i + 2, CssElementTypes.CSS_CONTAINS);
      }
    }
    switch (c) {
      case '{': return token(i + 1, CssElementTypes.CSS_LBRACE);
      case '}': return token(i + 1, CssElementTypes.CSS_RBRACE);
      case ':': return token(i + 1, CssElementTypes.CSS_COLON);
      case ';': return token(i + 1, CssElementTypes.CSS_SEMICOLON);
      case ',': return token(i + 1, CssElementTypes.CSS_COMMA);
      case '%': return token(i + 1, CssElementTypes.CSS_PERCENT);
      case '.': return token(i + 1, CssElementTypes.CSS_PERIOD);
      case '>': return token(i + 1, CssElementTypes.CSS_GT);
      case '+': return token(i + 1, CssElementTypes.CSS_PLUS);
      case '*': return token(i + 1, CssElementTypes.CSS_ASTERISK);
      case '-': return token(i + 1, CssElementTypes.CSS_MINUS);
      case '[': return token(i + 1, CssElementTypes.CSS_LBRACKET);
      case ']': return token(i + 1, CssElementTypes.CSS_RBRACKET);
      case '~': return token(i + 1, CssElementTypes.CSS_TILDA);
      case '=': return token(i + 1, CssElementTypes.CSS_EQ);
      case '|': return token(i + 1, CssElementTypes.CSS_PIPE);
      case '/': return token(i + 1, CssElementTypes.CSS_SLASH);
      case '(': return token(i + 1, CssElementTypes.CSS_LPAREN);
      case ')': return token(i + 1, CssElementTypes.CSS_RPAREN);
      // Every branch consumes at least one character, so each advance() moves forward.
      default: return token(i + 1, CssElementTypes.CSS_BAD_CHARACTER);
    }
  }

  private IElementType token(int end, IElementType type) {
    myTokenEnd = end;
    return type;
  }

  private int indexOf(String s, int from) {
    // The bound keeps every match attempt inside myEnd; -1 means no match.
    for (int i = from; i + s.length() <= myEnd; i++) {
      if (startsWith(i, s)) return i;
    }
    return -1;
  }
}
