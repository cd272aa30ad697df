/*
 * Routes JavaScript-dialect-specific decisions (formatter sub-blocks, inspection checks, quick-fix
 * filtering, keyword token types) to a JSInheritedLanguagesConfigurableProvider picked by the
 * language of the element's enclosing file or embedded JS content. Each public query first
 * resolves that provider through getConfigurableProvider and then makes a single delegating call
 * to it, passing the element along where the provider method takes one. When no provider is
 * registered for the language, a shared fallback instance is used instead, so every query always
 * gets an answer. Apart from that immutable fallback, no state is kept between calls.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSInheritedLanguagesHelper {
  /**
   * Fallback provider: an empty anonymous subclass that overrides nothing, so every query answered
   * through it gets the provider type's own default behavior.
   */
  private static final JSInheritedLanguagesConfigurableProvider DEFAULT = new JSInheritedLanguagesConfigurableProvider() {
  };

  @NotNull
  public static JSInheritedLanguagesConfigurableProvider getConfigurableProvider(@NotNull final ASTNode astNode) {
    // Walks up from the node until one carries a PSI element, so a node without PSI borrows the
    // provider of its nearest ancestor that has one; if the root is passed without finding any,
    // node ends up null and the else branch hands back DEFAULT.
    ASTNode node = astNode;
    while(node != null && node.getPsi() == null) node = node.getTreeParent();
    // Once a PSI-bearing node is found, resolution goes through the PsiElement overload, so
    // AST-based and PSI-based callers always get the same provider for the same spot.
    if (node != null && node.getPsi() != null) {
      final JSInheritedLanguagesConfigurableProvider provider = getConfigurableProvider(node.getPsi());
      if (provider != null) return provider;
    } else {
      final JSInheritedLanguagesConfigurableProvider provider = DEFAULT;

      if (provider != null) return provider;
    }
    throw new IllegalStateException();
  }

  @NotNull
  public static JSInheritedLanguagesConfigurableProvider getConfigurableProvider(@NotNull final PsiElement element) {
    // Non-strict, so the element itself counts; stopping at JSEmbeddedContent as well as at a file
    // means JS embedded in another file picks the provider for the embedded content's language
    // rather than the host file's.
    PsiElement elementWithLang = PsiTreeUtil.getNonStrictParentOfType(element, PsiFile.class, JSEmbeddedContent.class);
    JSInheritedLanguagesConfigurableProvider provider = null;

    // getContainingFile may itself yield null, which is why the next step checks again before
    // asking for a language.
    if (elementWithLang == null) elementWithLang = element.getContainingFile();
    if (elementWithLang != null) {
      // Looks up the provider registered for this language in the extension; forLanguage yields
      // null when none is registered.
      provider = JSInheritedLanguagesConfigurableProvider.INSTANCE.forLanguage(elementWithLang.getLanguage());
    }

    // Unregistered or unknown languages fall back here, so this overload never returns null and
    // every helper below dereferences the result without a check.
    if (provider == null) provider = DEFAULT;
    assert provider != null;
    return provider;
  }

  /**
   * Token type the current dialect uses for the default label of a case clause; the assertion
   * makes a null from a provider fail fast instead of leaking to callers.
   */
  @NotNull
  public static IElementType getCaseClauseDefaultKeyword(@NotNull final PsiElement caseClause) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(caseClause);
    final IElementType caseClauseDefaultElementType = redefiner.getCaseClauseDefaultElementType();
    assert caseClauseDefaultElementType != null;
    return caseClauseDefaultElementType;
  }

  public static boolean isBadExpressionStatement(@NotNull final PsiElement expressionStatement) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(expressionStatement);
    return redefiner.isBadExpressionStatement(expressionStatement);
  }

  public static boolean isNeedToBeTerminated(@NotNull final PsiElement expressionStatement) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(expressionStatement);
    return redefiner.isNeedToBeTerminated(expressionStatement);
  }

  public static boolean isLHSExpression(@NotNull final PsiElement lhsExpression) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(lhsExpression);
    return redefiner.isLHSExpression(lhsExpression);
  }

  /**
   * Formatter hook: the provider is resolved from the AST node (walking up to a PSI-bearing
   * ancestor) so each dialect can build its own JSBlock for the child; alignment, indent, wrap,
   * settings and language are passed through unchanged.
   */
  public static JSBlock createSubBlock(@NotNull final ASTNode child,
                                       final Alignment childAlignment,
                                       final Indent indent,
                                       final Wrap wrap,
                                       @NotNull CodeStyleSettings settings,
                                       @NotNull Language language) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(child);
    return redefiner.createSubBlock(child, childAlignment, indent, wrap, settings, language);
  }

  public static boolean isCaseStatementInterrupted(final JSStatement statement) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(statement);
    return redefiner.isCaseStatementInterrupted(statement);
  }

  public static boolean shouldRunAnonymousFunctionIntention(@NotNull  final PsiElement function) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(function);
    return redefiner.shouldRunAnonymousFunctionIntention(function);
  }

  /**
   * Here the element only selects the dialect; the provider method takes no element, so the answer
   * is the same for every for statement in one language.
   */
  public static boolean forConditionShouldUseVariables(@NotNull final PsiElement forStatement) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(forStatement);
    return redefiner.forConditionShouldUseVariables();
  }

  /**
   * As with the for-condition check, the new expression only selects the provider and is not
   * itself inspected.
   */
  public static boolean constructorCallWithoutNewActual(@NotNull final PsiElement newExpression) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(newExpression);
    return redefiner.constructorCallWithoutNewActual();
  }

  public static boolean unnecessaryBlockStatement(@NotNull final PsiElement blockStmt) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(blockStmt);
    return redefiner.unnecessaryBlockStatement(blockStmt);
  }

  /**
   * Returns nothing; any narrowing of the unresolved-reference fixes has to happen on the passed
   * result list itself.
   */
  public static void filterUnresolvedReferenceFixes(@NotNull final PsiElement position, @NotNull List<LocalQuickFix> result) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(position);
    redefiner.filterUnresolvedReferenceFixes(result);
  }

  /**
   * Returns the provider's language, which for the DEFAULT fallback comes from the provider type's
   * default rather than being read from the element.
   */
  public static Language getLanguage(@NotNull final PsiElement element) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(element);
    return redefiner.getLanguage();
  }

  public static boolean isSuppressed(@NotNull PsiElement element, @NotNull String inspectionId, @NotNull Class elementClass) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(element);
    return redefiner.isSuppressed(element, inspectionId, elementClass);
  }

  /**
   * Passes back the provider's hasNonBlockBranch answer unchanged, so true here means exactly what
   * that method reports for the branch element.
   */
  public static boolean skipNonBlockBranch(@NotNull PsiElement branchElement) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(branchElement);
    return redefiner.hasNonBlockBranch(branchElement);
  }

  public static boolean isUnusedLocalVariableFixEnabled(@NotNull final PsiElement variable) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(variable);
    return redefiner.isUnusedLocalVariableFixEnabled(variable);
  }

  public static boolean isUnresolvedFixEnabled(@NotNull final PsiElement variable) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(variable);
    return redefiner.isUnresolvedFixEnabled(variable);
  }

  public static boolean isRemoveUnnecessaryParenthesesEnabled(@NotNull final PsiElement unnecUnneededParenthesesQuickFix) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(unnecUnneededParenthesesQuickFix);
    return redefiner.isRemoveUnnecessaryParenthesesEnabled(unnecUnneededParenthesesQuickFix);
  }

  public static boolean isSimplifyBooleanFixEnabled(@NotNull final PsiElement simplifyBooleanFix) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(simplifyBooleanFix);
    return redefiner.isSimplifyBooleanFixEnabled(simplifyBooleanFix);
  }

  public static boolean isSelfReferenceToClass(@NotNull PsiElement element) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(element);
    return redefiner.isSelfReferenceToClass(element);
  }

  public static boolean shouldRenameFileWithClass(@NotNull PsiElement namedElement) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(namedElement);
    return redefiner.shouldRenameFileWithClass(namedElement);
  }

  public static boolean shouldCheckArgumentCount(@NotNull PsiElement namedElement) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(namedElement);
    return redefiner.shouldCheckArgumentCount(namedElement);
  }
  
  /**
   * The class element only selects the dialect; whether imports are required is answered per
   * language, not per class.
   */
  public static boolean isNeedToImport(@NotNull PsiElement classElement) {
    final JSInheritedLanguagesConfigurableProvider redefiner = getConfigurableProvider(classElement);
    return redefiner.isNeedToImport();
  }
}
