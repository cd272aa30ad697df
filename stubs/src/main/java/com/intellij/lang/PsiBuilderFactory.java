// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Makes builders over a text with the white space and comment tokens of its language's parser
// definition (only white space when the language has none).
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;

public class PsiBuilderFactory {
  private static final PsiBuilderFactory ourInstance = new PsiBuilderFactory();

  public static PsiBuilderFactory getInstance() {
    return ourInstance;
  }

  /**
   * The chameleon is ignored here; the platform's builder uses it.
   */
  public PsiBuilder createBuilder(Project project, ASTNode chameleon, Lexer lexer, Language language, CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    TokenSet whitespaces = definition != null ? definition.getWhitespaceTokens() : TokenSet.create(TokenType.WHITE_SPACE);
    TokenSet comments = definition != null ? definition.getCommentTokens() : TokenSet.create();
    return new PsiBuilderImpl(project, whitespaces, comments, lexer, text);
  }

  /** A builder over the text of a light chameleon, with the lexer of its type's language. */
  public PsiBuilder createBuilder(Project project, LighterLazyParseableNode chameleon) {
    Language language = chameleon.getTokenType().getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    return createBuilder(project, null, definition.createLexer(project), language, chameleon.getText());
  }
}
