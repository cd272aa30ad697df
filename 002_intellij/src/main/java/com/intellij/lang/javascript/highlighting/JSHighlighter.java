/*
 * Maps JavaScript tokens to colour keys for the editor's lexer-based highlighting. The static
 * table gives the keys of literals, comments, brackets and punctuation. Keyword and operator
 * tokens are matched through their token sets, and any other token gets no key. The lexer is built
 * from the dialect options the highlighter is given. The keys for variables, functions, classes
 * and interfaces are declared here, but the token lookup never returns them.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

/**
 * Syntax highlighting of JavaScript: the colour key of each token, and the keys of the semantic
 * highlighting (variables, functions, members by their kind).
 */
public class JSHighlighter implements SyntaxHighlighter {
  /**
   * The strings are the keys' external names, under which colour schemes store their settings, so
   * renaming one leaves a saved colour behind.
   */
  public static final TextAttributesKey JS_KEYWORD = TextAttributesKey.createTextAttributesKey("JS.KEYWORD");
  public static final TextAttributesKey JS_STRING = TextAttributesKey.createTextAttributesKey("JS.STRING");
  public static final TextAttributesKey JS_NUMBER = TextAttributesKey.createTextAttributesKey("JS.NUMBER");
  public static final TextAttributesKey JS_REGEXP = TextAttributesKey.createTextAttributesKey("JS.REGEXP");
  public static final TextAttributesKey JS_LINE_COMMENT = TextAttributesKey.createTextAttributesKey("JS.LINE_COMMENT");
  public static final TextAttributesKey JS_BLOCK_COMMENT = TextAttributesKey.createTextAttributesKey("JS.BLOCK_COMMENT");
  public static final TextAttributesKey JS_DOC_COMMENT = TextAttributesKey.createTextAttributesKey("JS.DOC_COMMENT");
  public static final TextAttributesKey JS_OPERATION_SIGN = TextAttributesKey.createTextAttributesKey("JS.OPERATION_SIGN");
  public static final TextAttributesKey JS_PARENTHS = TextAttributesKey.createTextAttributesKey("JS.PARENTHS");
  public static final TextAttributesKey JS_BRACKETS = TextAttributesKey.createTextAttributesKey("JS.BRACKETS");
  public static final TextAttributesKey JS_BRACES = TextAttributesKey.createTextAttributesKey("JS.BRACES");
  public static final TextAttributesKey JS_COMMA = TextAttributesKey.createTextAttributesKey("JS.COMMA");
  public static final TextAttributesKey JS_DOT = TextAttributesKey.createTextAttributesKey("JS.DOT");
  public static final TextAttributesKey JS_SEMICOLON = TextAttributesKey.createTextAttributesKey("JS.SEMICOLON");
  public static final TextAttributesKey JS_BAD_CHARACTER = TextAttributesKey.createTextAttributesKey("JS.BADCHARACTER");
  /**
   * From here on the keys describe what a name declares, which a token alone cannot tell, and
   * getTokenHighlights never returns them.
   */
  public static final TextAttributesKey JS_LOCAL_VARIABLE = TextAttributesKey.createTextAttributesKey("JS.LOCAL_VARIABLE");
  public static final TextAttributesKey JS_PARAMETER = TextAttributesKey.createTextAttributesKey("JS.PARAMETER");
  public static final TextAttributesKey JS_GLOBAL_VARIABLE = TextAttributesKey.createTextAttributesKey("JS.GLOBAL_VARIABLE");
  public static final TextAttributesKey JS_GLOBAL_FUNCTION = TextAttributesKey.createTextAttributesKey("JS.GLOBAL_FUNCTION");
  public static final TextAttributesKey JS_INSTANCE_MEMBER_VARIABLE = TextAttributesKey.createTextAttributesKey("JS.INSTANCE_MEMBER_VARIABLE");
  public static final TextAttributesKey JS_STATIC_MEMBER_VARIABLE = TextAttributesKey.createTextAttributesKey("JS.STATIC_MEMBER_VARIABLE");
  public static final TextAttributesKey JS_INSTANCE_MEMBER_FUNCTION = TextAttributesKey.createTextAttributesKey("JS.INSTANCE_MEMBER_FUNCTION");
  public static final TextAttributesKey JS_STATIC_MEMBER_FUNCTION = TextAttributesKey.createTextAttributesKey("JS.STATIC_MEMBER_FUNCTION");
  public static final TextAttributesKey JS_CLASS = TextAttributesKey.createTextAttributesKey("JS.CLASS");
  public static final TextAttributesKey JS_INTERFACE = TextAttributesKey.createTextAttributesKey("JS.INTERFACE");

  /**
   * Every instance shares this map; the static block fills it once, and afterwards it is only
   * read.
   */
  private static final Map<IElementType, TextAttributesKey> ourKeys = new HashMap<IElementType, TextAttributesKey>();

  static {
    ourKeys.put(JSTokenTypes.STRING_LITERAL, JS_STRING);
    ourKeys.put(JSTokenTypes.NUMERIC_LITERAL, JS_NUMBER);
    ourKeys.put(JSTokenTypes.REGEXP_LITERAL, JS_REGEXP);
    ourKeys.put(JSTokenTypes.END_OF_LINE_COMMENT, JS_LINE_COMMENT);
    ourKeys.put(JSTokenTypes.C_STYLE_COMMENT, JS_BLOCK_COMMENT);
    ourKeys.put(JSTokenTypes.DOC_COMMENT, JS_DOC_COMMENT);
    // Both halves of each bracket pair share one key, so opening and closing brackets always
    // colour alike.
    ourKeys.put(JSTokenTypes.LPAR, JS_PARENTHS);
    ourKeys.put(JSTokenTypes.RPAR, JS_PARENTHS);
    ourKeys.put(JSTokenTypes.LBRACKET, JS_BRACKETS);
    ourKeys.put(JSTokenTypes.RBRACKET, JS_BRACKETS);
    ourKeys.put(JSTokenTypes.LBRACE, JS_BRACES);
    ourKeys.put(JSTokenTypes.RBRACE, JS_BRACES);
    ourKeys.put(JSTokenTypes.COMMA, JS_COMMA);
    ourKeys.put(JSTokenTypes.DOT, JS_DOT);
    ourKeys.put(JSTokenTypes.SEMICOLON, JS_SEMICOLON);
    ourKeys.put(JSTokenTypes.BAD_CHARACTER, JS_BAD_CHARACTER);
  }

  /**
   * Held only to build lexers; the token lookup does not depend on it.
   */
  private final DialectOptionHolder myOptions;

  public JSHighlighter(DialectOptionHolder options) {
    myOptions = options;
  }

  /**
   * Each call builds a new lexer, so callers never share lexer state.
   */
  public Lexer getHighlightingLexer() {
    return new JSFlexAdapter(myOptions);
  }

  /**
   * The lookup tries the table, then keywords, then operators, so a token in the table keeps its
   * table key even if a set also holds it. For example RPAR gives JS_PARENTHS from the table, a
   * keyword token absent from the table gives JS_KEYWORD, and a token found in none of them gives
   * an empty array.
   */
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    TextAttributesKey key = ourKeys.get(tokenType);
    if (key == null && JSTokenTypes.KEYWORDS.contains(tokenType)) key = JS_KEYWORD;
    if (key == null && JSTokenTypes.OPERATIONS.contains(tokenType)) key = JS_OPERATION_SIGN;
    // A token with no key yields an empty array, never null.
    return key == null ? new TextAttributesKey[0] : new TextAttributesKey[]{key};
  }

  /** The key a dialect shows for one of JavaScript's keys; plain JavaScript's own. */
  public TextAttributesKey getMappedKey(TextAttributesKey key) {
    // Plain JavaScript keeps the key it is given, and ECMAL4Highlighter inherits this unchanged.
    return key;
  }
}
