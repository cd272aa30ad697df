// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

public interface SyntaxHighlighter {
  default com.intellij.lexer.Lexer getHighlightingLexer() {
    return null;
  }

  /** The color keys of a token type, the first one drawn over by the next. */
  default com.intellij.openapi.editor.colors.TextAttributesKey[] getTokenHighlights(com.intellij.psi.tree.IElementType tokenType) {
    return new com.intellij.openapi.editor.colors.TextAttributesKey[0];
  }
}
