/*
 * Assigns highlight colors to CSS tokens. A static table, filled once when the class loads, maps
 * token types to the keys declared here, and getTokenHighlights looks up each token in it.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

/**
 * Syntax highlighting of CSS, over the highlighting lexer: the color key of each token. CSS files
 * get it through the descriptor's syntaxHighlighter for the file type CSS, as live templates of
 * the CSS context do through CssLiveTemplateContextType.
 */
public class CssHighlighter extends SyntaxHighlighterBase {
  /**
   * The strings are the keys' external names, and color schemes store their settings under them;
   * renaming one detaches any saved colors from the key.
   */
  public static final TextAttributesKey CSS_KEYWORD = TextAttributesKey.createTextAttributesKey("CSS.KEYWORD");
  public static final TextAttributesKey CSS_COMMENT = TextAttributesKey.createTextAttributesKey("CSS.COMMENT");
  public static final TextAttributesKey CSS_TAG_NAME = TextAttributesKey.createTextAttributesKey("CSS.TAG_NAME");
  public static final TextAttributesKey CSS_PROPERTY_NAME = TextAttributesKey.createTextAttributesKey("CSS.PROPERTY_NAME");
  public static final TextAttributesKey CSS_PROPERTY_VALUE = TextAttributesKey.createTextAttributesKey("CSS.PROPERTY_VALUE");
  public static final TextAttributesKey CSS_STRING = TextAttributesKey.createTextAttributesKey("CSS.STRING");
  public static final TextAttributesKey CSS_NUMBER = TextAttributesKey.createTextAttributesKey("CSS.NUMBER");
  public static final TextAttributesKey CSS_HASH = TextAttributesKey.createTextAttributesKey("CSS.HASH");
  public static final TextAttributesKey CSS_FUNCTION = TextAttributesKey.createTextAttributesKey("CSS.FUNCTION");
  public static final TextAttributesKey CSS_URL = TextAttributesKey.createTextAttributesKey("CSS.URL");
  public static final TextAttributesKey CSS_BRACES = TextAttributesKey.createTextAttributesKey("CSS.BRACES");
  public static final TextAttributesKey CSS_BAD_CHARACTER = TextAttributesKey.createTextAttributesKey("CSS.BADCHARACTER");

  /**
   * Written only in the static block below, and only read afterwards.
   */
  private static final Map<IElementType, TextAttributesKey> ourKeys = new HashMap<IElementType, TextAttributesKey>();

  static {
    // CssLexer never returns CSS_KEYWORD, CSS_TAG_NAME or CSS_PROPERTY_NAME, so these entries take
    // effect only if the highlighting lexer emits those types.
    ourKeys.put(CssElementTypes.CSS_KEYWORD, CSS_KEYWORD);
    // !important shares the keyword color.
    ourKeys.put(CssElementTypes.CSS_IMPORTANT, CSS_KEYWORD);
    ourKeys.put(CssElementTypes.CSS_COMMENT, CSS_COMMENT);
    ourKeys.put(CssElementTypes.CSS_TAG_NAME, CSS_TAG_NAME);
    ourKeys.put(CssElementTypes.CSS_PROPERTY_NAME, CSS_PROPERTY_NAME);
    // Plain CSS_IDENT tokens get the property value color.
    ourKeys.put(CssElementTypes.CSS_IDENT, CSS_PROPERTY_VALUE);
    ourKeys.put(CssElementTypes.CSS_STRING_TOKEN, CSS_STRING);
    ourKeys.put(CssElementTypes.CSS_NUMBER, CSS_NUMBER);
    ourKeys.put(CssElementTypes.CSS_HASH, CSS_HASH);
    ourKeys.put(CssElementTypes.CSS_FUNCTION_TOKEN, CSS_FUNCTION);
    // url( shares the function color with other function names.
    ourKeys.put(CssElementTypes.CSS_URI_START, CSS_FUNCTION);
    ourKeys.put(CssElementTypes.CSS_URL, CSS_URL);
    ourKeys.put(CssElementTypes.CSS_LBRACE, CSS_BRACES);
    ourKeys.put(CssElementTypes.CSS_RBRACE, CSS_BRACES);
    ourKeys.put(CssElementTypes.CSS_BAD_CHARACTER, CSS_BAD_CHARACTER);
  }

  public Lexer getHighlightingLexer() {
    // A new lexer is created on each call, so highlighters never share lexer state.
    return new CssHighlighterLexer();
  }

  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // Types missing from the table, such as whitespace, the at-rule symbols and most punctuation,
    // look up null, and pack receives that null.
    return pack(ourKeys.get(tokenType));
  }
}
