/*
 * Maps lexer token kinds to editor color keys. A static table, filled once when the class loads,
 * sends each token in several token sets to one key. Each instance holds a C++ flag that it passes
 * to the lexer it creates. getTokenHighlights checks C++ keywords before the table, so with the
 * flag off those words get whatever the table holds for them. Tokens missing from the table get no
 * keys.
 */
package com.jetbrains.objc.lang.colors;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.SyntaxHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lexer.OCHighlightingLexer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Colors the tokens of Objective-C, C and C++ text by their kind; C++ keywords are keywords only
 * when the highlighter is made for C++.
 */
public class OCFileHighlighter extends SyntaxHighlighterBase {
  /**
   * All instances share this table, and only the static block fills it. A later put of the same
   * token replaces an earlier one, so the order of the calls decides the key of a token that
   * appears in two sets.
   */
  private static final Map<IElementType, TextAttributesKey> KEYS = new HashMap<IElementType, TextAttributesKey>();

  static {
    put(OCTokenTypes.KEYWORDS, OCHighlightingKeys.OC_KEYWORD);
    put(OCTokenTypes.DIRECTIVES, OCHighlightingKeys.OC_DIRECTIVE);
    // Directive contents, including include paths, share the directive color with the directive
    // keywords.
    put(TokenSet.create(OCTokenTypes.DIRECTIVE_CONTENT, OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT), OCHighlightingKeys.OC_DIRECTIVE);
    put(TokenSet.create(OCTokenTypes.STRING_LITERAL, OCTokenTypes.CHARACTER_LITERAL), OCHighlightingKeys.OC_STRING);
    // Malformed number literals keep the number color; only the lexer tells them apart.
    put(TokenSet.create(OCTokenTypes.INTEGER_LITERAL, OCTokenTypes.FLOAT_LITERAL, OCTokenTypes.WRONG_INTEGER_LITERAL, OCTokenTypes.WRONG_FLOAT_LITERAL),
        OCHighlightingKeys.OC_NUMBER);
    put(TokenSet.create(OCTokenTypes.EOL_COMMENT), OCHighlightingKeys.OC_LINE_COMMENT);
    put(TokenSet.create(OCTokenTypes.BLOCK_COMMENT), OCHighlightingKeys.OC_BLOCK_COMMENT);
    put(TokenSet.create(OCTokenTypes.CONDITIONALLY_NOT_COMPILED_COMMENT), OCHighlightingKeys.CONDITIONALLY_NOT_COMPILED);
    // Binary, assignment and unary signs are merged into one set and share the operation key.
    put(TokenSet.orSet(OCTokenTypes.BINARY_OPERATIONS, OCTokenTypes.ASSIGNMENT_OPERATIONS, OCTokenTypes.UNARY_OPERATIONS),
        OCHighlightingKeys.OC_OPERATION_SIGN);
    put(TokenSet.create(OCTokenTypes.LPAR, OCTokenTypes.RPAR), OCHighlightingKeys.OC_PARENTHS);
    put(TokenSet.create(OCTokenTypes.LBRACE, OCTokenTypes.RBRACE), OCHighlightingKeys.OC_BRACES);
    put(TokenSet.create(OCTokenTypes.LBRACKET, OCTokenTypes.RBRACKET), OCHighlightingKeys.OC_BRACKETS);
    put(TokenSet.create(OCTokenTypes.COMMA), OCHighlightingKeys.OC_COMMA);
    put(TokenSet.create(OCTokenTypes.DOT), OCHighlightingKeys.OC_DOT);
    put(TokenSet.create(OCTokenTypes.SEMICOLON), OCHighlightingKeys.OC_SEMICOLON);
    // Characters the lexer could not match get their own key.
    put(TokenSet.create(TokenType.BAD_CHARACTER), OCHighlightingKeys.OC_BAD_CHARACTER);
    // Escapes inside strings use the platform's standard escape colors rather than an OC key.
    put(TokenSet.create(StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN), SyntaxHighlighterColors.VALID_STRING_ESCAPE);
    put(TokenSet.create(StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN), SyntaxHighlighterColors.INVALID_STRING_ESCAPE);
  }

  /**
   * Set once per highlighter, it is read by both the lexer and getTokenHighlights, so the two
   * agree on which words are C++ keywords.
   */
  private final boolean mySupportCPPKeywords;

  public OCFileHighlighter(boolean supportCPPKeywords) {
    mySupportCPPKeywords = supportCPPKeywords;
  }

  /**
   * Writes every token of the set into the shared table under the one key.
   */
  private static void put(TokenSet types, TextAttributesKey key) {
    for (IElementType type : types.getTypes()) KEYS.put(type, key);
  }

  @NotNull
  public Lexer getHighlightingLexer() {
    return new OCHighlightingLexer(mySupportCPPKeywords);
  }

  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // With the flag on, a token in CPP_KEYWORDS gets the C++ color even when the table also lists
    // it under another key.
    if (mySupportCPPKeywords && OCTokenTypes.CPP_KEYWORDS.contains(tokenType)) return pack(OCHighlightingKeys.CPP_KEYWORD);
    // A token not in the table yields null, which pack turns into an empty array of keys.
    return pack(KEYS.get(tokenType));
  }
}
