// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.highlighter;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public class XmlFileHighlighter implements SyntaxHighlighter {
  // No XML lexer stands in here: highlighting of XML-based files is not shown.
  public Lexer getHighlightingLexer() {
    throw new UnsupportedOperationException("XML highlighting is not part of the stand-in platform");
  }
}
