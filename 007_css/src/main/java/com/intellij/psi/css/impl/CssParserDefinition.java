/*
 * Plugs CSS into the platform's language support: it supplies the lexer, the whitespace, comment
 * and string token sets, the file node type and the file class.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The CSS language's lexer, file type node and file. The file node parses itself with
 * CssParser (see CssElementTypes.CSS_FILE), so no PsiBuilder parser is given.
 */
public class CssParserDefinition implements ParserDefinition {
  public Lexer createLexer(Project project) {
    return new CssLexer();
  }

  public PsiParser createParser(Project project) {
    return null;
  }

  public IFileElementType getFileNodeType() {
    return CssElementTypes.CSS_FILE;
  }

  public TokenSet getWhitespaceTokens() {
    // Tokens in these two sets are treated by the platform as whitespace and comments rather than
    // as syntax.
    return CssElementTypes.WHITESPACES;
  }

  public TokenSet getCommentTokens() {
    return CssElementTypes.COMMENTS;
  }

  public TokenSet getStringLiteralElements() {
    // Only quoted string tokens count as string literals; the bare text of an unquoted url(...) is
    // a CSS_URL token and is not in this set.
    return TokenSet.create(CssElementTypes.CSS_STRING_TOKEN);
  }

  public PsiElement createElement(ASTNode node) {
    // No PSI is built here; the node's own PSI is returned as it is.
    return node.getPsi();
  }

  public PsiFile createFile(FileViewProvider viewProvider) {
    return new CssFileImpl(viewProvider);
  }

  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Every pair of adjacent tokens gets MAY, so no pair is marked as needing a space or as
    // needing none.
    return SpaceRequirements.MAY;
  }
}
