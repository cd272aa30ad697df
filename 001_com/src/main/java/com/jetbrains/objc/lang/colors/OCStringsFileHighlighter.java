/*
 * Colors tokens produced by OCStringsLexer: getHighlightingLexer supplies the lexer, and
 * getTokenHighlights looks each token type up in static tables filled once when the class loads.
 */
package com.jetbrains.objc.lang.colors;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lexer.OCStringsLexer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class OCStringsFileHighlighter extends SyntaxHighlighterBase {
  private static final Map<IElementType, TextAttributesKey> keys = new HashMap<IElementType, TextAttributesKey>();
  private static final Map<IElementType, TextAttributesKey> fallbackKeys = new HashMap<IElementType, TextAttributesKey>();

  static {
    // Only string literals, the two comment kinds and bad characters get a style here; any other
    // token type is absent from the table.
    keys.put(OCTokenTypes.STRING_LITERAL, OCHighlightingKeys.OC_STRING);
    keys.put(OCTokenTypes.BLOCK_COMMENT, OCHighlightingKeys.OC_BLOCK_COMMENT);
    keys.put(OCTokenTypes.EOL_COMMENT, OCHighlightingKeys.OC_LINE_COMMENT);
    keys.put(TokenType.BAD_CHARACTER, OCHighlightingKeys.OC_BAD_CHARACTER);
  }

  @NotNull
  public Lexer getHighlightingLexer() {
    return new OCStringsLexer(true);
  }

  @NotNull
  public TextAttributesKey[] getTokenHighlights(final IElementType tokenType) {
    // pack drops null keys, so a token type found in neither table yields an empty array and stays
    // uncolored.
    return pack(keys.get(tokenType), fallbackKeys.get(tokenType));
  }
}
