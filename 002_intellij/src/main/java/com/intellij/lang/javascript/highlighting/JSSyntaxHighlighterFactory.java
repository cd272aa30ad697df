/*
 * Supplies JavaScript files with one highlighter built on the plain language's dialect options;
 * the base factory creates it lazily on first request and reuses it after that.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.fileTypes.SingleLazyInstanceSyntaxHighlighterFactory;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

/**
 * The highlighter of JavaScript files.
 */
public class JSSyntaxHighlighterFactory extends SingleLazyInstanceSyntaxHighlighterFactory {
  protected SyntaxHighlighter createHighlighter() {
    return new JSHighlighter(JavascriptLanguage.DIALECT_OPTION_HOLDER);
  }
}
