package com.jetbrains.cidr.xcode;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.xcode.pbxproj.PbxLexer;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the text spec parsers: token expectations and errors that name the place in the text.
 */
public abstract class SpecParser {
  /**
   * Advances only on a match; otherwise it throws while the lexer is still on the offending token.
   */
  protected static void expectAndNext(@NotNull PbxLexer lexer, @NotNull IElementType type) {
    if (lexer.getTokenType() != type) {
      throw error(lexer, "'" + type + "' expected");
    }
    lexer.nextToken();
  }

  @NotNull
  protected static SpecParsingException error(@NotNull PbxLexer lexer, @NotNull String message) {
    String found = lexer.getTokenType() == null ? "end of file" : "'" + lexer.getTokenText() + "'";
    return new SpecParsingException(message + " at line " + lexer.getLineNumber() + ", found " + found);
  }
}
