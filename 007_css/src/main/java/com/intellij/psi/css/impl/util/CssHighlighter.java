package com.intellij.psi.css.impl.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

/**
 * Syntax highlighting of CSS, over the highlighting lexer.
 */
public class CssHighlighter implements SyntaxHighlighter {
  public Lexer getHighlightingLexer() {
    return new CssHighlighterLexer();
  }
}
