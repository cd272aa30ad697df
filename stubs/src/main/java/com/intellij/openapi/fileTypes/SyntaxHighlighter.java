// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.psi.tree.IElementType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.lexer.Lexer;

public interface SyntaxHighlighter {

  /** The lexer whose tokens the editor colours. */
  default Lexer getHighlightingLexer() {
    // This is null by default here, while the platform requires every highlighter to supply a
    // lexer.
    return null;
  }

  /** The colour keys of a token: none unless the highlighter gives some. */
  default TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    return new TextAttributesKey[0];
  }
}
