package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lang.javascript.parsing.JSParser;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The JavaScript lexer, parser and file. The file node parses its text with the parser that the
 * parser definition of its language creates, so each dialect parses with its own options.
 */
public class JavascriptParserDefinition implements ParserDefinition {
  public static final IFileElementType FILE = new IFileElementType("JS_FILE", JavascriptLanguage.INSTANCE) {
    public ASTNode parseContents(ASTNode chameleon) {
      return parseFile(this, chameleon);
    }
  };

  /** Parses a file node's text with its language's lexer and parser; returns the first top-level node. */
  public static ASTNode parseFile(IFileElementType type, ASTNode chameleon) {
    JavascriptParserDefinition definition = (JavascriptParserDefinition)com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    Project project = chameleon.getPsi().getProject();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, definition.createLexer(project), type.getLanguage(), chameleon.getChars());
    return definition.createParser(project).parse(type, builder).getFirstChildNode();
  }

  public Lexer createLexer(Project project) {
    return new JSFlexAdapter(JavascriptLanguage.DIALECT_OPTION_HOLDER);
  }

  public PsiParser createParser(Project project) {
    return new JSParser(null);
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

  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    return SpaceRequirements.MAY;
  }
}
