/*
 * Token types of the property-list lexer, made with no language; the lexer and the parsers compare
 * them by identity, and a null token type marks the end of the text.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.psi.tree.IElementType;

/**
 * Tokens of the brace-and-semicolon property-list text that {@link PbxLexer} produces.
 */
public interface PbxTokenType {
  IElementType LBRACE = new IElementType("LBRACE", null);
  IElementType RBRACE = new IElementType("RBRACE", null);
  IElementType LPAR = new IElementType("LPAR", null);
  IElementType RPAR = new IElementType("RPAR", null);
  IElementType EQ = new IElementType("EQ", null);
  IElementType SEMICOLON = new IElementType("SEMICOLON", null);
  IElementType COMMA = new IElementType("COMMA", null);
  IElementType VALUE = new IElementType("VALUE", null);
  /**
   * Keeps its quotes and escapes; VALUE is a bare run without them.
   */
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", null);
  IElementType COMMENT = new IElementType("COMMENT", null);
}
