/*
 * Splits a CharSequence range into JavaScript tokens: reset sets the buffer, end bound and state,
 * then each advance scans one token from where the last one ended, stores its end in myTokenEnd
 * and returns its type, or null at the range end. Keywords come from JSTokenTypes.KEYWORDS,
 * operators from a first-match table, and the last significant token decides how a slash is read.
 */
package com.intellij.lang.javascript;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript scanner: reads one token a call. A slash starts a regular expression where an
 * operand is expected, as after an operator, an opening bracket or a keyword such as return.
 * The tag count is the depth of the XML literals the lexer is inside (none in the dialects here).
 */
public class _JavaScriptLexer implements FlexLexer {
  private static final Map<String, IElementType> KEYWORDS = new HashMap<String, IElementType>();
  /**
   * Every operator precedes its own prefixes because scan takes the first match: >>= must come
   * before >> and >, and == before =.
   */
  private static final String[] PUNCTUATION = {">>>=", "===", "!==", ">>>", "<<=", ">>=", "==", "!=", "<=", ">=", "&&", "||", "++", "--",
    "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<", ">>", "{", "}", "(", ")", "[", "]", ".", ";", ",", "?", ":", "<", ">", "+", "-",
    "*", "/", "%", "&", "|", "^", "!", "~", "="};
  /**
   * Parallel to PUNCTUATION, index p here being the type of index p there, so both arrays must
   * change together.
   */
  private static final IElementType[] PUNCTUATION_TYPES = {JSTokenTypes.GTGTGTEQ, JSTokenTypes.EQEQEQ, JSTokenTypes.NEQEQ, JSTokenTypes.GTGTGT,
    JSTokenTypes.LTLTEQ, JSTokenTypes.GTGTEQ, JSTokenTypes.EQEQ, JSTokenTypes.NE, JSTokenTypes.LE, JSTokenTypes.GE, JSTokenTypes.ANDAND,
    JSTokenTypes.OROR, JSTokenTypes.PLUSPLUS, JSTokenTypes.MINUSMINUS, JSTokenTypes.PLUSEQ, JSTokenTypes.MINUSEQ, JSTokenTypes.MULTEQ,
    JSTokenTypes.DIVEQ, JSTokenTypes.PERCEQ, JSTokenTypes.ANDEQ, JSTokenTypes.OREQ, JSTokenTypes.XOREQ, JSTokenTypes.LTLT, JSTokenTypes.GTGT,
    JSTokenTypes.LBRACE, JSTokenTypes.RBRACE, JSTokenTypes.LPAR, JSTokenTypes.RPAR, JSTokenTypes.LBRACKET, JSTokenTypes.RBRACKET,
    JSTokenTypes.DOT, JSTokenTypes.SEMICOLON, JSTokenTypes.COMMA, JSTokenTypes.QUEST, JSTokenTypes.COLON, JSTokenTypes.LT, JSTokenTypes.GT,
    JSTokenTypes.PLUS, JSTokenTypes.MINUS, JSTokenTypes.MULT, JSTokenTypes.DIV, JSTokenTypes.PERC, JSTokenTypes.AND, JSTokenTypes.OR,
    JSTokenTypes.XOR, JSTokenTypes.EXCL, JSTokenTypes.TILDE, JSTokenTypes.EQ};

  static {
    // Keyword text is the debug name before _KEYWORD in lower case: FUNCTION_KEYWORD yields
    // function.
    for (IElementType type : JSTokenTypes.KEYWORDS.getTypes()) {
      String name = type.toString();
      KEYWORDS.put(name.substring(0, name.indexOf("_KEYWORD")).toLowerCase(), type);
    }
    // With each removed, "for each" lexes as a keyword and an identifier, and EACH_KEYWORD never
    // comes from this lexer.
    KEYWORDS.remove("each");
  }

  private final boolean myHighlightMode;
  private final DialectOptionHolder myOptions;
  private CharSequence myBuffer;
  private int myEnd;
  /**
   * End of the current token and start of the next; advance scans from it.
   */
  private int myTokenEnd;
  private int myState;
  private int myTagCount;
  /**
   * Last token other than whitespace or a comment; null after reset.
   */
  private IElementType myLastSignificant;

  public _JavaScriptLexer(boolean highlightMode, DialectOptionHolder optionHolder) {
    myHighlightMode = highlightMode;
    myOptions = optionHolder;
  }

  public void setTagCount(int tagCount) {
    myTagCount = tagCount;
  }

  public int getTagCount() {
    return myTagCount;
  }

  public int yystate() {
    return myState;
  }

  public int getTokenEnd() {
    return myTokenEnd;
  }

  /**
   * Clearing the last significant token makes a slash at the range start open a regular
   * expression; the tag count is left as set.
   */
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myTokenEnd = start;
    myEnd = end;
    myState = initialState;
    myLastSignificant = null;
  }

  public IElementType advance() {
    int start = myTokenEnd;
    if (start >= myEnd) return null;
    IElementType type = scan(start);
    if (type != JSTokenTypes.WHITE_SPACE && !JSTokenTypes.COMMENTS.contains(type)) myLastSignificant = type;
    return type;
  }

  private char at(int i) {
    // Returns 0 past the range end, which is neither a digit nor an identifier part, so lookahead
    // like at(i + 1) and the unbounded digit loops stop at the end.
    return i < myEnd ? myBuffer.charAt(i) : 0;
  }

  private IElementType scan(int i) {
    char c = at(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(at(i))) i++;
      return token(i, JSTokenTypes.WHITE_SPACE);
    }
    if (c == '/' && at(i + 1) == '/') {
      while (i < myEnd && at(i) != '\n' && at(i) != '\r') i++;
      // Stops before the line break, which then starts the following whitespace token.
      return token(i, JSTokenTypes.END_OF_LINE_COMMENT);
    }
    if (c == '/' && at(i + 1) == '*') {
      boolean doc = at(i + 2) == '*' && at(i + 3) != '/';
      int close = myBuffer.subSequence(i + 2, myEnd).toString().indexOf("*/");
      return token(close < 0 ? myEnd : i + 2 + close + 2, doc ? JSTokenTypes.DOC_COMMENT : JSTokenTypes.C_STYLE_COMMENT);
    }
    if (Character.isJavaIdentifierStart(c)) {
      int start = i;
      while (i < myEnd && Character.isJavaIdentifierPart(at(i))) i++;
      // Lookup is exact and case-sensitive, so If is an identifier.
      IElementType keyword = KEYWORDS.get(myBuffer.subSequence(start, i).toString());
      return token(i, keyword != null ? keyword : JSTokenTypes.IDENTIFIER);
    }
    // .5 starts a number; a dot before a non-digit becomes DOT.
    if (Character.isDigit(c) || c == '.' && Character.isDigit(at(i + 1))) {
      // For hex, 0x1F ends after F, and 0x with no hex digits is still a two-character number.
      if (c == '0' && (at(i + 1) == 'x' || at(i + 1) == 'X')) {
        i += 2;
        while (Character.digit(at(i), 16) >= 0) i++;
      }
      else {
        while (Character.isDigit(at(i))) i++;
        if (at(i) == '.') i++;
        while (Character.isDigit(at(i))) i++;
        // The exponent counts only with a digit after e or after its sign: 1.5e+3 is one number,
        // while 1e is the number 1 followed by the identifier e.
        if ((at(i) == 'e' || at(i) == 'E') && (Character.isDigit(at(i + 1)) || (at(i + 1) == '+' || at(i + 1) == '-') && Character.isDigit(at(i + 2)))) {
          i += 2;
          while (Character.isDigit(at(i))) i++;
        }
      }
      return token(i, JSTokenTypes.NUMERIC_LITERAL);
    }
    if (c == '"' || c == '\'') {
      i++;
      while (i < myEnd && at(i) != c && at(i) != '\n') i += at(i) == '\\' ? 2 : 1;
      // An unterminated string ends before the newline, and min keeps a trailing backslash from
      // pushing the end past myEnd.
      return token(Math.min(myEnd, at(i) == c ? i + 1 : i), JSTokenTypes.STRING_LITERAL);
    }
    // When no closing slash is on the line, regexpEnd gives -1 and the slash falls through to DIV
    // or DIVEQ.
    if (c == '/' && operandExpected()) {
      int end = regexpEnd(i + 1);
      if (end > 0) return token(end, JSTokenTypes.REGEXP_LITERAL);
    }
    for (int p = 0; p < PUNCTUATION.length; p++) {
      String text = PUNCTUATION[p];
      // The myEnd check keeps a token from crossing the range end even where the buffer runs on.
      if (myBuffer.length() >= i + text.length() && i + text.length() <= myEnd &&
          myBuffer.subSequence(i, i + text.length()).toString().equals(text)) {
        return token(i + text.length(), PUNCTUATION_TYPES[p]);
      }
    }
    // Any other character, such as #, becomes a one-character BAD_CHARACTER.
    return token(i + 1, JSTokenTypes.BAD_CHARACTER);
  }

  /** The end of a regular expression literal whose body starts at i, or -1 when the line ends first. */
  private int regexpEnd(int i) {
    // Inside [...] a slash does not close the literal, so /[/]/ is one token; trailing flag
    // letters belong to it, as in /ab/gi.
    boolean inClass = false;
    while (i < myEnd && at(i) != '\n') {
      char c = at(i);
      if (c == '\\') i++;
      else if (c == '[') inClass = true;
      else if (c == ']') inClass = false;
      else if (c == '/' && !inClass) {
        i++;
        while (Character.isJavaIdentifierPart(at(i)) && i < myEnd) i++;
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
   * After a value, a closing bracket or ++/--, a slash divides; after anything else, or at the
   * start, it opens a regular expression, so x / 2 divides while return /a/ is a literal.
   */
  private boolean operandExpected() {
    IElementType last = myLastSignificant;
    return last == null || !(last == JSTokenTypes.IDENTIFIER || last == JSTokenTypes.NUMERIC_LITERAL || last == JSTokenTypes.STRING_LITERAL ||
                             last == JSTokenTypes.REGEXP_LITERAL || last == JSTokenTypes.RPAR || last == JSTokenTypes.RBRACKET ||
                             last == JSTokenTypes.RBRACE || last == JSTokenTypes.THIS_KEYWORD || last == JSTokenTypes.NULL_KEYWORD ||
                             last == JSTokenTypes.TRUE_KEYWORD || last == JSTokenTypes.FALSE_KEYWORD ||
                             last == JSTokenTypes.PLUSPLUS || last == JSTokenTypes.MINUSMINUS);
  }

  private IElementType token(int end, IElementType type) {
    // Sets where the next scan starts.
    myTokenEnd = end;
    return type;
  }
}
