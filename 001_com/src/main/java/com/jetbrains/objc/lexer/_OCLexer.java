/*
 * Produces tokens one call at a time over the range given to reset: each advance starts where the
 * last token ended and calls scan, which picks a branch from the current state and the first
 * character. The state carries from one token to the next. LINE_START lets '#' open a directive,
 * scanDirective chooses the state in which the directive's line is read, and the content branches
 * or a plain line break return to LINE_START. The flags set by allowCPPKeywords and
 * forHighlighting before lexing change which words are keywords and how #define and #if lines come
 * out. A scan that consumes nothing is reported as a one-character BAD_CHARACTER, so every advance
 * moves forward.
 */
package com.jetbrains.objc.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCKeywordElementType;
import com.jetbrains.objc.lang.OCPreprocessorDirectiveElementType;
import com.jetbrains.objc.lang.OCTokenTypes;

import java.io.Reader;

/**
 * The scanner of C, C++ and Objective-C text. Besides the tokens of the languages it reads the
 * lines of preprocessor directives: "#define", "#if" and the like give their keyword token, the
 * tokens of the line and an END_OF_DIRECTIVE_CONTENT token for the line's end; "#include" and
 * "#import" give the path as one INCLUDE_DIRECTIVE_CONTENT token; the other directives give the
 * rest of their line as one DIRECTIVE_CONTENT token. C++ keywords are identifiers unless allowed.
 */
public class _OCLexer implements FlexLexer {
  /**
   * At the start of a line, where '#' starts a directive.
   */
  private static final int LINE_START = 0;
  /**
   * Set by the first token of a line that is not white space; from then on '#' is scanned as a
   * punctuator, not as a directive.
   */
  private static final int IN_LINE = 1;
  /**
   * In the line of a directive whose content is code (#define, #if, ...).
   */
  private static final int CODE_DIRECTIVE = 2;
  /**
   * After #include, #include_next or #import: leading blanks, then the rest of the logical line as
   * one token.
   */
  private static final int INCLUDE_CONTENT = 3;
  /**
   * After the other directives, and after #define-like ones while highlighting: the rest of the
   * line becomes one DIRECTIVE_CONTENT token.
   */
  private static final int DIRECTIVE_REST = 4;

  /**
   * Tried in order and the first match wins, so each operator must come before its own prefixes.
   * For "a<<=1", "<<=" matches before "<<" or "<" can.
   */
  private static final String[] PUNCTUATORS = {
    "...", "<<=", ">>=", "->", "++", "--", "<<", ">>", "<=", ">=", "==", "!=", "&&", "||", "*=", "/=", "%=", "+=", "-=", "&=", "^=",
    "|=", "::", "##", "<#", "#>", "[", "]", "{", "}", "(", ")", ".", "&", "*", "+", "-", "~", "!", "/", "%", "<", ">", "^", "|", "?", ":", ";",
    "=", ",", "#"
  };

  /**
   * myEnd is exclusive; myTokenStart and myTokenEnd delimit the current token within myBuffer.
   */
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;
  private boolean myCppKeywords;
  private boolean myHighlighting;

  /**
   * The reader is ignored; text arrives only through reset.
   */
  public _OCLexer(Reader reader) {
  }

  public void allowCPPKeywords() {
    myCppKeywords = true;
  }

  public void forHighlighting() {
    myHighlighting = true;
  }

  public void yybegin(int state) {
    myState = state;
  }

  public int yystate() {
    return myState;
  }

  public int getTokenStart() {
    return myTokenStart;
  }

  public int getTokenEnd() {
    return myTokenEnd;
  }

  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myTokenStart = myTokenEnd = start;
    myEnd = end;
    // A macro body is lexed like the line of a #define, so a line break in it ends with
    // END_OF_DIRECTIVE_CONTENT; every other initial state is taken as given.
    myState = initialState == OCLexer.MACRO_BODY_STATE ? CODE_DIRECTIVE : initialState;
  }

  public IElementType advance() {
    myTokenStart = myTokenEnd;
    // Null marks the end of the range.
    if (myTokenStart >= myEnd) return null;
    IElementType type = scan();
    // Guarantees progress: a zero-length scan becomes a one-character bad token.
    if (myTokenEnd <= myTokenStart) {
      myTokenEnd = myTokenStart + 1;
      return TokenType.BAD_CHARACTER;
    }
    return type;
  }

  private char at(int i) {
    // Reading past the range gives '\0', so lookaheads such as at(i + 2) need no bounds checks.
    return i < myEnd ? myBuffer.charAt(i) : '\0';
  }

  /**
   * Returns the index of the '\n' that ends the logical line, or myEnd. A backslash followed by LF
   * or by CR LF continues the line, so for "a\\\nb\n" the result is the second '\n'.
   */
  private int lineEnd(int from) {
    int i = from;
    while (i < myEnd && at(i) != '\n') {
      if (at(i) == '\\' && (at(i + 1) == '\n' || at(i + 1) == '\r' && at(i + 2) == '\n')) {
        i += at(i + 1) == '\r' ? 3 : 2;
        continue;
      }
      i++;
    }
    return i;
  }

  private IElementType scan() {
    int i = myTokenStart;
    char c = at(i);

    // Content states: leading blanks first come out as white space, then the whole logical line is
    // taken as one token.
    if (myState == INCLUDE_CONTENT || myState == DIRECTIVE_REST) {
      if (c == ' ' || c == '\t' || c == '\f') {
        while (at(i) == ' ' || at(i) == '\t' || at(i) == '\f') i++;
        myTokenEnd = i;
        return TokenType.WHITE_SPACE;
      }
      int end = lineEnd(i);
      // The token includes the closing '\n' when there is one, so the next token starts on a fresh
      // line in LINE_START.
      myTokenEnd = end < myEnd ? end + 1 : end;
      IElementType type = myState == INCLUDE_CONTENT ? OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT : OCTokenTypes.DIRECTIVE_CONTENT;
      myState = LINE_START;
      return type;
    }

    // A line continuation is its own token, so a directive's line can run over several physical
    // lines.
    if (c == '\\' && (at(i + 1) == '\n' || at(i + 1) == '\r' && at(i + 2) == '\n')) {
      myTokenEnd = i + (at(i + 1) == '\r' ? 3 : 2);
      return OCTokenTypes.EOL_ESCAPE;
    }
    // Inside a code directive, LF or CR LF closes the directive. Everywhere else it falls through
    // and is handled as white space.
    if (c == '\n' || c == '\r' && at(i + 1) == '\n') {
      if (myState == CODE_DIRECTIVE) {
        myTokenEnd = i + (c == '\r' ? 2 : 1);
        myState = LINE_START;
        return OCTokenTypes.END_OF_DIRECTIVE_CONTENT;
      }
    }
    // Outside a directive, passing a '\n' resets to LINE_START. Inside one, the run stops before
    // the break so the next scan can emit END_OF_DIRECTIVE_CONTENT. A lone '\r' is ordinary white
    // space.
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(at(i))) {
        if (at(i) == '\n') {
          if (myState == CODE_DIRECTIVE) break;
          myState = LINE_START;
        }
        if (at(i) == '\r' && at(i + 1) == '\n' && myState == CODE_DIRECTIVE) break;
        i++;
      }
      myTokenEnd = i;
      return TokenType.WHITE_SPACE;
    }

    boolean lineStart = myState == LINE_START;
    if (myState == LINE_START) myState = IN_LINE;

    // Stops before the line break, so the break can still end a directive.
    if (c == '/' && at(i + 1) == '/') {
      int end = i;
      while (end < myEnd && at(end) != '\n' && !(at(end) == '\r' && at(end + 1) == '\n')) end++;
      myTokenEnd = end;
      return OCTokenTypes.EOL_COMMENT;
    }
    if (c == '/' && at(i + 1) == '*') {
      int end = i + 2;
      while (end < myEnd && !(at(end) == '*' && at(end + 1) == '/')) end++;
      // An unclosed block comment runs to the end of the range; the min keeps the end inside it.
      myTokenEnd = Math.min(end + 2, myEnd);
      return OCTokenTypes.BLOCK_COMMENT;
    }
    if (c == '#' && lineStart) {
      return scanDirective(i);
    }
    if (Character.isJavaIdentifierStart(c)) {
      int end = i;
      while (end < myEnd && (Character.isJavaIdentifierPart(at(end)))) end++;
      String word = myBuffer.subSequence(i, end).toString();
      // L, u, U or u8 directly before a quote join the literal, so L"x" and u8'a' are each one
      // token.
      if ((word.equals("L") || word.equals("u") || word.equals("U") || word.equals("u8")) && (at(end) == '"' || at(end) == '\'')) {
        return scanQuoted(end, at(end));
      }
      myTokenEnd = end;
      return keywordOrIdentifier(word);
    }
    // ".5" starts a number, while a lone '.' falls through to the punctuators.
    if (Character.isDigit(c) || c == '.' && Character.isDigit(at(i + 1))) {
      return scanNumber(i);
    }
    if (c == '"' || c == '\'') {
      return scanQuoted(i, c);
    }
    // "@interface" is one token when "@interface" is a keyword type. Otherwise only the '@' is
    // taken and the word is scanned next.
    if (c == '@') {
      int end = i + 1;
      while (end < myEnd && Character.isJavaIdentifierPart(at(end))) end++;
      if (end > i + 1) {
        IElementType keyword = OCTokenTypes.TokenHelper.getToken(myBuffer.subSequence(i, end).toString());
        if (keyword instanceof OCKeywordElementType) {
          myTokenEnd = end;
          return keyword;
        }
      }
      myTokenEnd = i + 1;
      return OCTokenTypes.AT;
    }
    for (String punctuator : PUNCTUATORS) {
      if (startsWith(i, punctuator)) {
        myTokenEnd = i + punctuator.length();
        return OCTokenTypes.TokenHelper.getToken(punctuator);
      }
    }
    myTokenEnd = i + 1;
    return TokenType.BAD_CHARACTER;
  }

  private boolean startsWith(int i, String text) {
    // Prevents charAt from reading past the range.
    if (i + text.length() > myEnd) return false;
    for (int k = 0; k < text.length(); k++) {
      if (myBuffer.charAt(i + k) != text.charAt(k)) return false;
    }
    return true;
  }

  /**
   * A word is a keyword only when it is in KEYWORDS, is CPP_PRAGMA_KEYWORD, or is a C++ keyword
   * after allowCPPKeywords; so "class" is an IDENTIFIER in C mode.
   */
  private IElementType keywordOrIdentifier(String word) {
    OCElementType type = OCTokenTypes.TokenHelper.getToken(word);
    if (type instanceof OCKeywordElementType &&
        (OCTokenTypes.KEYWORDS.contains(type) || type == OCTokenTypes.CPP_PRAGMA_KEYWORD || myCppKeywords && OCTokenTypes.CPP_KEYWORDS.contains(type))) {
      return type;
    }
    return OCTokenTypes.IDENTIFIER;
  }

  /**
   * Blanks are allowed between '#' and the name: "#  define" is one DEFINE_DIRECTIVE token. A '#'
   * without a name is a one-character EMPTY_DIRECTIVE, and an unrecognised name gives
   * UNKNOWN_DIRECTIVE.
   */
  private IElementType scanDirective(int i) {
    int end = i + 1;
    while (at(end) == ' ' || at(end) == '\t') end++;
    int nameStart = end;
    while (end < myEnd && Character.isJavaIdentifierPart(at(end))) end++;
    String name = myBuffer.subSequence(nameStart, end).toString();
    IElementType type;
    if (name.isEmpty()) {
      type = OCTokenTypes.EMPTY_DIRECTIVE;
      end = i + 1;
    }
    else {
      IElementType known = OCTokenTypes.TokenHelper.getToken("#" + name);
      type = known instanceof OCPreprocessorDirectiveElementType ? known : OCTokenTypes.UNKNOWN_DIRECTIVE;
    }
    myTokenEnd = end;
    if (type == OCTokenTypes.INCLUDE_DIRECTIVE || type == OCTokenTypes.INCLUDE_NEXT_DIRECTIVE || type == OCTokenTypes.IMPORT_DIRECTIVE) {
      myState = INCLUDE_CONTENT;
    }
    else if (type == OCTokenTypes.DEFINE_DIRECTIVE || type == OCTokenTypes.UNDEF_DIRECTIVE || type == OCTokenTypes.IF_DIRECTIVE ||
             type == OCTokenTypes.IFDEF_DIRECTIVE || type == OCTokenTypes.IFNDEF_DIRECTIVE || type == OCTokenTypes.ELIF_DIRECTIVE) {
      // For highlighting, the line of a #define or #if is one content token; otherwise its tokens
      // come out one by one, closed by END_OF_DIRECTIVE_CONTENT.
      myState = myHighlighting ? DIRECTIVE_REST : CODE_DIRECTIVE;
    }
    else {
      myState = DIRECTIVE_REST;
    }
    return type;
  }

  /**
   * Hex numbers take hex digits; decimals take digits, an optional fraction and an exponent only
   * if digits follow it. Trailing identifier characters form a lowercased suffix. Examples: "0x1f"
   * is an integer with an empty suffix, "1.5f" and "3f" are floats, "10ul" is an integer, and
   * "12abc" and "1.5x" are wrong literals.
   */
  private IElementType scanNumber(int i) {
    int end = i;
    boolean isFloat = false;
    if (at(end) == '0' && (at(end + 1) == 'x' || at(end + 1) == 'X')) {
      end += 2;
      while (Character.digit(at(end), 16) >= 0) end++;
    }
    else {
      while (Character.isDigit(at(end))) end++;
      if (at(end) == '.') {
        isFloat = true;
        end++;
        while (Character.isDigit(at(end))) end++;
      }
      if (at(end) == 'e' || at(end) == 'E') {
        int exp = end + 1;
        if (at(exp) == '+' || at(exp) == '-') exp++;
        if (Character.isDigit(at(exp))) {
          isFloat = true;
          end = exp;
          while (Character.isDigit(at(end))) end++;
        }
      }
    }
    int suffixStart = end;
    while (end < myEnd && Character.isJavaIdentifierPart(at(end))) end++;
    String suffix = myBuffer.subSequence(suffixStart, end).toString().toLowerCase();
    myTokenEnd = end;
    if (isFloat || suffix.equals("f")) {
      return suffix.isEmpty() || suffix.equals("f") || suffix.equals("l") ? OCTokenTypes.FLOAT_LITERAL : OCTokenTypes.WRONG_FLOAT_LITERAL;
    }
    return suffix.matches("u?l{0,2}|l{0,2}u?") ? OCTokenTypes.INTEGER_LITERAL : OCTokenTypes.WRONG_INTEGER_LITERAL;
  }

  /**
   * Skips to the opening quote, since a prefixed literal is passed the prefix's end. A backslash
   * skips the next character, so \" does not close the literal. An unclosed literal stops before
   * the '\n'.
   */
  private IElementType scanQuoted(int i, char quote) {
    while (at(i) != quote) i++;
    int end = i + 1;
    while (end < myEnd && at(end) != quote && at(end) != '\n') {
      if (at(end) == '\\') end++;
      end++;
    }
    // The min keeps an escape at the very end from pushing the token past the range.
    myTokenEnd = Math.min(at(end) == quote ? end + 1 : end, myEnd);
    return quote == '"' ? OCTokenTypes.STRING_LITERAL : OCTokenTypes.CHARACTER_LITERAL;
  }
}
