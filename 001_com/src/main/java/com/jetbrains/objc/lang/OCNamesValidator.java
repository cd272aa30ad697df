/*
 * Decides whether a name is a keyword or an identifier by running it through OCLexer and requiring
 * that the whole name forms exactly one token. Keywords are lexed with C++ mode on, so names in
 * either keyword set count, while identifiers are lexed with it off.
 */
package com.jetbrains.objc.lang;

import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lexer.OCLexer;

import org.jetbrains.annotations.Nullable;

public class OCNamesValidator implements NamesValidator {

  @Override
  public boolean isKeyword(String name, Project project) {
    return isKeyword(name);
  }

  public static boolean isKeyword(String name) {
    IElementType type = getTokenType(name, true);
    return OCTokenTypes.KEYWORDS.contains(type) || OCTokenTypes.CPP_KEYWORDS.contains(type);
  }

  @Override
  public boolean isIdentifier(String name, Project project) {
    return isIdentifier(name);
  }

  public static boolean isIdentifier(String name) {
    IElementType type = getTokenType(name, false);
    return type == OCTokenTypes.IDENTIFIER;
  }

  // Returns the token type only if the whole name lexes as a single token
  @Nullable
  private static IElementType getTokenType(String name, boolean isCpp) {
    OCLexer lexer = new OCLexer(isCpp, false);
    lexer.start(name);
    IElementType type = lexer.getTokenType();
    lexer.advance();
	// A null type after one advance means the input has ended; "a+b" still has tokens left, so
	// null comes back and neither check matches.
	return lexer.getTokenType() == null ? type : null;
  }
}
