// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.html;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.HtmlLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

public class HTMLParserDefinition implements ParserDefinition {
  public Lexer createLexer(Project project) {
    return new HtmlLexer();
  }

  /**
   * This stub gives no parser (null), unlike the platform's HTML parser definition, which returns
   * a parser that builds the HTML tree.
   */
  public PsiParser createParser(Project project) {
    return null;
  }

  public IFileElementType getFileNodeType() {
    return XmlElementType.HTML_FILE;
  }

  public TokenSet getWhitespaceTokens() {
    return TokenSet.create(TokenType.WHITE_SPACE);
  }

  public TokenSet getCommentTokens() {
    return TokenSet.create(XmlTokenType.XML_COMMENT_CHARACTERS);
  }

  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  public PsiElement createElement(ASTNode node) {
    return node.getPsi();
  }

  public PsiFile createFile(FileViewProvider viewProvider) {
    return new HtmlFileImpl(viewProvider);
  }

  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    return SpaceRequirements.MAY;
  }
}
