package com.intellij.psi.css.impl.util;

import com.intellij.lexer.DelegateLexer;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.tree.IElementType;

/**
 * The CSS lexer as the highlighter and the indexes see it: at-rule names are CSS_KEYWORD,
 * identifiers outside blocks CSS_TAG_NAME, and identifiers in a block before their ':'
 * CSS_PROPERTY_NAME; identifiers in values stay CSS_IDENT. The braces of @media hold rules, so
 * they open no block.
 */
public class CssHighlighterLexer extends DelegateLexer {
  /**
   * Counts open declaration blocks and never drops below zero.
   */
  private int myBraces;
  private boolean myAfterColon;
  private boolean myMedia;

  public CssHighlighterLexer() {
    super(new CssLexer());
  }

  /**
   * Every start resets the state, so lexing from a mid-file offset begins as if outside any block.
   */
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBraces = 0;
    myAfterColon = false;
    myMedia = false;
    super.start(buffer, startOffset, endOffset, initialState);
  }

  public IElementType getTokenType() {
    IElementType type = super.getTokenType();
    if (type == CssElementTypes.CSS_IMPORT_SYM || type == CssElementTypes.CSS_MEDIA_SYM || type == CssElementTypes.CSS_PAGE_SYM ||
        type == CssElementTypes.CSS_CHARSET_SYM || type == CssElementTypes.CSS_FONTFACE_SYM ||
        type == CssElementTypes.CSS_NAMESPACE_SYM || type == CssElementTypes.CSS_ATKEYWORD) {
      return CssElementTypes.CSS_KEYWORD;
    }
    if (type == CssElementTypes.CSS_IDENT) {
      if (myBraces == 0) return CssElementTypes.CSS_TAG_NAME;
      if (!myAfterColon) return CssElementTypes.CSS_PROPERTY_NAME;
    }
    return type;
  }

  public void advance() {
    // The state changes on the token being left, so getTokenType sees the effect of every earlier
    // token.
    IElementType type = super.getTokenType();
    if (type == CssElementTypes.CSS_MEDIA_SYM) {
      myMedia = true;
    }
    else if (type == CssElementTypes.CSS_LBRACE) {
      // In "@media print { a { } }" the outer brace is not counted, so "a" stays a tag name.
      if (!myMedia) myBraces++;
      myMedia = false;
      myAfterColon = false;
    }
    else if (type == CssElementTypes.CSS_RBRACE) {
      // An unmatched "}" leaves the count at zero.
      myBraces = Math.max(0, myBraces - 1);
      myAfterColon = false;
    }
    else if (type == CssElementTypes.CSS_SEMICOLON) {
      myAfterColon = false;
    }
    else if (type == CssElementTypes.CSS_COLON && myBraces > 0) {
      myAfterColon = true;
    }
    super.advance();
  }
}
