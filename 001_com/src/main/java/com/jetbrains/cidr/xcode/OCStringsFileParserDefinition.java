/*
 * Connects the strings-file language to the IDE's parsing. OCStringsLexer produces the tokens,
 * OCStringsFileParser builds a tree rooted at STRINGS_FILE, and createFile wraps that tree in
 * OCStringsFileImpl. The whitespace and comment token sets tell the builder which tokens to skip
 * before the parser sees them, so the parser deals only with keys, '=', values and ';'.
 * createElement turns the LOCALIZED_STRING nodes from the parser into OCLocalizedStringImpl and
 * wraps every other node generically.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lexer.OCStringsLexer;
import com.jetbrains.objc.psi.impl.OCLocalizedStringImpl;
import com.jetbrains.objc.psi.impl.OCStringsFileImpl;

import org.jetbrains.annotations.NotNull;

public class OCStringsFileParserDefinition implements ParserDefinition {
  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    final Lexer lexer = new OCStringsLexer();
    return lexer;
  }

  @Override
  public PsiParser createParser(Project project) {
    return new OCStringsFileParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return OCStringsFileElementTypes.STRINGS_FILE;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    final TokenSet tokenSet = OCTokenTypes.WHITESPACES;
    return tokenSet;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    final TokenSet tokenSet = OCTokenTypes.COMMENTS;
    return tokenSet;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    // Only STRING_LITERAL tokens count as string content; identifiers used as keys or values do
    // not.
    final TokenSet tokenSet = TokenSet.create(OCTokenTypes.STRING_LITERAL);
    return tokenSet;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    final IElementType type = node.getElementType();
    final PsiElement psiElement;
    // LOCALIZED_STRING is the only composite type the parser marks below the file root, so this
    // branch covers every entry.
    if (type == OCStringsFileElementTypes.LOCALIZED_STRING) {
      psiElement = new OCLocalizedStringImpl(node);
    }
    else {
      psiElement = new ASTWrapperPsiElement(node);
    }
    return psiElement;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new OCStringsFileImpl(viewProvider);
  }

  @Override
  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // MAY lets any two tokens sit next to each other or be separated by whitespace when the tree
    // is edited.
    return SpaceRequirements.MAY;
  }
}
