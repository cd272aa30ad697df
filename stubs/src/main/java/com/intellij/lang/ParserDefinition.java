// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public interface ParserDefinition {
  Lexer createLexer(Project project);

  IFileElementType getFileNodeType();

  TokenSet getWhitespaceTokens();

  TokenSet getCommentTokens();

  PsiFile createFile(FileViewProvider viewProvider);

  enum SpaceRequirements {
    MAY, MUST, MUST_NOT, MUST_LINE_BREAK
  }

  default PsiParser createParser(Project project) {
    return null;
  }

  default TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  /** The PSI of a composite node; null leaves the node its own PSI. */
  default com.intellij.psi.PsiElement createElement(ASTNode node) {
    return null;
  }

  default SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    return SpaceRequirements.MAY;
  }
}
