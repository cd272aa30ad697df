/*
 * Holds what each debugger console language shares for the platform's parser: white space as the
 * only skipped tokens, no comment tokens, STRING tokens as literals, a plain wrapper element for
 * every node, and a file bound to the subclass's language and file type. Subclasses supply the
 * lexer, parser, root node type, language and file type.
 */
package com.jetbrains.cidr.execution.debugger.backend.lang;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

/**
 * The parser definition of a debugger console's language: the lexer's tokens under one file node;
 * each debugger says its language, file type, lexer and parser.
 */
public abstract class DBParserDefinition implements ParserDefinition {
  /**
   * Made once and shared; it holds only the platform white space token, which GDBLexer emits for
   * runs of blanks.
   */
  private static final TokenSet WHITE_SPACES = TokenSet.create(TokenType.WHITE_SPACE);

  public abstract PsiParser createParser(com.intellij.openapi.project.Project project);

  @NotNull
  protected abstract Language getLanguage();

  protected abstract LanguageFileType getFileType();

  public TokenSet getWhitespaceTokens() {
    return WHITE_SPACES;
  }

  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  public TokenSet getStringLiteralElements() {
    return TokenSet.create(GDBTokenType.STRING);
  }

  public PsiElement createElement(ASTNode node) {
    return new ASTWrapperPsiElement(node);
  }

  public PsiFile createFile(FileViewProvider viewProvider) {
    return new PsiFileBase(viewProvider, getLanguage()) {
      @NotNull
      public FileType getFileType() {
        // The qualified call reaches the subclass's method; a bare getFileType() here would call
        // this method itself without end.
        return DBParserDefinition.this.getFileType();
      }
    };
  }
}
