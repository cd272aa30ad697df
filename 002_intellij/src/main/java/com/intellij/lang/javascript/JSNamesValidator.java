package com.intellij.lang.javascript;

import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

/**
 * The names of JavaScript, as Rename and Introduce Parameter check them: an identifier is a name
 * the lexer reads as one identifier token, a keyword one it reads as one keyword token.
 */
public class JSNamesValidator implements NamesValidator {
  public boolean isKeyword(String name, Project project) {
    // EACH_KEYWORD is in KEYWORDS, but the lexer reads "each" as an identifier, so "each" is not a
    // keyword here.
    return JSTokenTypes.KEYWORDS.contains(getTokenType(name));
  }

  public boolean isIdentifier(String name, Project project) {
    return getTokenType(name) == JSTokenTypes.IDENTIFIER;
  }

  /** The type of the one token the name is; null when the name is no token or more than one. */
  private static IElementType getTokenType(String name) {
    Lexer lexer = new JSFlexAdapter(JavascriptLanguage.DIALECT_OPTION_HOLDER);
    lexer.start(name);
    IElementType type = lexer.getTokenType();
    lexer.advance();
    // A second token makes the name more than one token, so the result is null. For example, "a b"
    // and "a.b" are neither identifiers nor keywords. An empty name gives null as well.
    return lexer.getTokenType() == null ? type : null;
  }
}
