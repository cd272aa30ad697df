/*
 * Tells the platform how JavaScript text becomes a tree: a lexer with the plain JavaScript
 * options, a JSParser for the project's language level, JSFileImpl as the file, and the
 * JSTokenTypes sets for whitespace, comments and strings.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lang.javascript.parsing.JSParser;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The JavaScript lexer, parser and file.
 */
public class JavascriptParserDefinition implements ParserDefinition {
  /**
   * Root element type of every file tree this definition creates, shared by all of them.
   */
  public static final IFileElementType FILE = new JSFileElementType(JavascriptLanguage.INSTANCE);

  public Lexer createLexer(Project project) {
    return new JSFlexAdapter(JavascriptLanguage.DIALECT_OPTION_HOLDER);
  }

  /** A parser of the project's JavaScript version (its language level). */
  public PsiParser createParser(Project project) {
    // With no project, or one without a base directory, the parser gets a null dialect and
    // JSRootConfiguration is not consulted.
    return new JSParser(project == null || project.getBaseDir() == null ? null : JSRootConfiguration.getLanguageLevel(project).getDialect());
  }

  public IFileElementType getFileNodeType() {
    return FILE;
  }

  public TokenSet getWhitespaceTokens() {
    return JSTokenTypes.WHITE_SPACES;
  }

  public TokenSet getCommentTokens() {
    return JSTokenTypes.COMMENTS;
  }

  public TokenSet getStringLiteralElements() {
    return JSTokenTypes.STRINGS;
  }

  public PsiElement createElement(ASTNode node) {
    return node.getPsi();
  }

  public PsiFile createFile(FileViewProvider viewProvider) {
    return new JSFileImpl(viewProvider);
  }

  /**
   * Places no spacing constraint between any pair of tokens.
   */
  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    return SpaceRequirements.MAY;
  }
}
