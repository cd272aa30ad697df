/*
 * Connects Objective-C to the platform's parsing pipeline: text is lexed by a preprocessing lexer
 * seeded with the project's initial inclusion context, parsed by OCParser, and turned into PSI
 * elements whose classes depend on the node's element type. The whitespace and comment sets tell
 * the platform which tokens to skip, and only STRING_LITERAL counts as a string element. Injected
 * text becomes an expression code fragment that is announced on the project message bus, while
 * every other file becomes an OCFileImpl.
 */
package com.jetbrains.objc.lang;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectedFileViewProvider;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.preprocessor.OCPreprocessingLexer;
import com.jetbrains.objc.psi.impl.OCCodeFragmentImpl;
import com.jetbrains.objc.psi.impl.OCFileImpl;
import com.jetbrains.objc.psi.impl.OCParser;

import org.jetbrains.annotations.NotNull;

public class OCParserDefinition implements ParserDefinition {
  @Override
  @NotNull
  public Lexer createLexer(final Project project) {
    final OCPreprocessingLexer filter = new OCPreprocessingLexer(InclusionContext.initial(project));
    return filter;
  }

  @Override
  public PsiParser createParser(Project project) {
    return new OCParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return OCTokenTypes.OC_FILE;
  }

  @Override
  @NotNull
  public TokenSet getWhitespaceTokens() {
    return OCTokenTypes.WHITESPACES;
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return OCTokenTypes.COMMENTS;
  }

  @Override
  @NotNull
  public TokenSet getStringLiteralElements() {
    return TokenSet.create(OCTokenTypes.STRING_LITERAL);
  }

  @Override
  @NotNull
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    // Element types that know their own PSI class build it themselves, and any other node falls
    // back to a generic wrapper.
    if (type instanceof OCPsiElementType) {
      return ((OCPsiElementType)type).createPsi(node);
    } else if (type instanceof OCStubElementType) {
      return ((OCStubElementType)type).createPsi(node);
    } else {
      return new ASTWrapperPsiElement(node);
    }
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    if (viewProvider instanceof InjectedFileViewProvider) {
      OCCodeFragmentImpl result = new OCCodeFragmentImpl(viewProvider, true, OCElementTypes.EXPRESSION_CODE_FRAGMENT);
      // The host comes from the first shred of the injection, and listeners are told only after
      // the fragment object exists, so they receive it together with its host.
      PsiLanguageInjectionHost host = InjectedLanguageUtil.getShreds(viewProvider).get(0).getHost();
      final OCInjectionListener listener = host.getProject().getMessageBus().syncPublisher(OCInjectionListener.INJECTION_TOPIC);
      listener.didInject(result, host);
      return result;
    }
    return new OCFileImpl(viewProvider);
  }

  @Override
  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Reports that a space may, but need not, separate any pair of adjacent tokens.
    return SpaceRequirements.MAY;
  }

}
