/*
 * Defines per-language hooks that let a language embedding JavaScript change how the JavaScript
 * inside it is inspected, formatted and refactored. Implementations are registered under EP_NAME,
 * and SuperLanguageHelper chooses one by matching getLanguage against the nearest non-JavaScript
 * ancestor. Every other method has a default that gives plain JavaScript behaviour.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SuperLanguageRedefiner {
  /**
   * SuperLanguageHelper queries this extension point both to resolve a redefiner by language and
   * to union operation token sets.
   */
  public static final ExtensionPointName<SuperLanguageRedefiner> EP_NAME = ExtensionPointName.create("JavaScript.superLanguageRedefiner");

  /**
   * This redefiner is selected only when this value equals the host element's language under
   * equals, and only if no earlier registered extension matched first.
   */
  public abstract Language getLanguage();

  @NotNull
  public IElementType getCaseClauseDefaultElementType() {
    return JSTokenTypes.DEFAULT_KEYWORD;
  }

  public boolean isBadExpressionStatement(@NotNull final PsiElement element) {
    return true;
  }

  public boolean isNeedToBeTerminated(@NotNull final PsiElement element) {
    return true;
  }

  public boolean isLHSExpression(@NotNull final PsiElement element) {
    return false;
  }

  /**
   * The default builds an ordinary JSBlock from the given alignment, indent, wrap and settings, so
   * an override changes formatting only for children governed by this language.
   */
  public JSBlock createSubBlock(@NotNull final ASTNode child,
                       final Alignment childAlignment,
                       final Indent childIndent,
                       final Wrap wrap,
                       @NotNull final CodeStyleSettings topSettings,
                       @NotNull final Language jsLanguage)
  {
    return new JSBlock(child, childAlignment, childIndent, wrap, topSettings, jsLanguage);
  }

  public boolean isCaseStatementInterrupted(final JSStatement jsstatement) {
    return false;
  }

  public boolean shouldRunAnonymousFunctionIntention(@NotNull final PsiElement element) {
    return true;
  }

  public boolean forConditionShouldUseVariables() {
    return true;
  }

  public boolean constructorCallWithoutNewActual() {
    return true;
  }

  public boolean unnecessaryBlockStatement(@NotNull final PsiElement element) {
    return true;
  }

  /**
   * The default keeps every suggested fix; an override can only change the list in place, since
   * nothing is returned.
   */
  public void filterUnresolvedReferenceFixes(@NotNull final List<LocalQuickFix> results) {
  }

  public boolean isSuppressed(@NotNull final PsiElement element, @NotNull final String toolId, @NotNull final Class highlightElementClass) {
    return false;
  }

  /**
   * Empty by default, so a redefiner that keeps this adds no tokens to
   * SuperLanguageHelper.getAllExtendedOperations.
   */
  public TokenSet getOperationTokenSet() {
    return TokenSet.EMPTY;
  }

  /**
   * SuperLanguageHelper exposes this as skipNonBlockBranch.
   */
  public boolean hasNonBlockBranch(@NotNull final PsiElement statement) {
    return false;
  }

  public boolean isUnusedLocalVariableFixEnabled(@NotNull final PsiElement variable) {
    return true;
  }

  public boolean isUnresolvedFixEnabled(@NotNull final PsiElement variable) {
    return true;
  }

  public boolean isRemoveUnnecessaryParenthesesEnabled(@NotNull final PsiElement variable) {
    return true;
  }

  public boolean isSimplifyBooleanFixEnabled(@NotNull final PsiElement variable) {
    return true;
  }

  public boolean isSelfReferenceToClass(@NotNull final PsiElement element) {
    return true;
  }

  public boolean shouldRenameFileWithClass(@NotNull final PsiElement element) {
    return true;
  }

  public boolean shouldCheckArgumentCount(@NotNull final PsiElement element) {
    return true;
  }
}
