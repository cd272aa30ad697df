/*
 * Resolves which SuperLanguageRedefiner governs a PSI element or AST node, then forwards
 * JavaScript inspection, formatting, intention and refactoring questions to it. Resolution walks
 * up the tree to the nearest ancestor whose language is not a JavascriptLanguage, then picks the
 * first registered extension reporting that same language. When no such ancestor exists or no
 * extension matches, a built-in default gives the base-class behaviour. Each element-based hook
 * repeats this lookup on every call, and no state is cached.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SuperLanguageHelper {
  /**
   * Fallback for when no host language is found or no extension matches; it reports
   * JavascriptLanguage.INSTANCE and otherwise inherits every default of SuperLanguageRedefiner, so
   * lookups never return null.
   */
  private static final SuperLanguageRedefiner DEFAULT = new SuperLanguageRedefiner() {
    @Override
    @NotNull
    public Language getLanguage() {
      return JavascriptLanguage.INSTANCE;
    }
  };

  @NotNull
  public static SuperLanguageRedefiner getSuperLanguageRedefiner(@NotNull final ASTNode node) {
    // Nodes without PSI cannot be resolved by language, so the lookup moves to the nearest
    // ancestor that has PSI.
    ASTNode _node = node;

    // climb to the nearest node that has a PSI element
    while (_node != null && _node.getPsi() == null) {
      _node = _node.getTreeParent();
    }
    // The loop stops either at null, when no node up to the root has PSI, which gives DEFAULT, or
    // at a node whose PSI is resolved by the element overload.
    if (_node != null && _node.getPsi() != null) {
      return getSuperLanguageRedefiner(_node.getPsi());
    }

    return DEFAULT;
  }

  @NotNull
  public static SuperLanguageRedefiner getSuperLanguageRedefiner(@NotNull final PsiElement element) {
    PsiElement _element = element;

    // skip JavaScript ancestors up to the first element of another language
    do {
      // The starting element is tested first, so a non-JavaScript element resolves against its own
      // language. Because the test uses instanceof, JavascriptLanguage subclasses also count as
      // JavaScript and are skipped; a JavaScript expression inside a tag of another language walks
      // up past every JavaScript element and stops at that tag.
      if (!(_element.getLanguage() instanceof JavascriptLanguage)) break;
    } while((_element = _element.getParent()) != null);
    // Null means every ancestor up to the root was JavaScript, which is the plain-JavaScript case
    // answered by DEFAULT.
    if (_element != null) {
      // Extensions are tried in registration order, and the first whose language equals the host
      // language wins, so later ones for the same language are never consulted.
      for (SuperLanguageRedefiner redefiner : Extensions.getExtensions(SuperLanguageRedefiner.EP_NAME)) {
        if (redefiner.getLanguage().equals(_element.getLanguage())) return redefiner;
      }
    }

    return DEFAULT;
  }

  @NotNull
  public static IElementType getCaseClauseDefaultKeyword(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);
    return redefiner.getCaseClauseDefaultElementType();
  }

  public static boolean isBadExpressionStatement(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    return redefiner.isBadExpressionStatement(element);
  }

  public static boolean isNeedToBeTerminated(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);
    return redefiner.isNeedToBeTerminated(element);
  }

  public static boolean isLHSExpression(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);
    return redefiner.isLHSExpression(element);
  }

  /**
   * Resolves from an AST node rather than an element, so a child without PSI uses its nearest PSI
   * ancestor; the dialect is passed through unchanged.
   */
  public static JSBlock createSubBlock(@NotNull final ASTNode child,
                                       final Alignment childAlignment,
                                       final Indent childIndent,
                                       final Wrap wrap,
                                       @NotNull final CodeStyleSettings topSettings,
                                       @NotNull final Language dialect) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(child);

    return redefiner.createSubBlock(child, childAlignment, childIndent, wrap, topSettings, dialect);
  }

  public static boolean isCaseStatementInterrupted(final JSStatement jsstatement) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(jsstatement);

    return redefiner.isCaseStatementInterrupted(jsstatement);
  }

  public static boolean shouldRunAnonymousFunctionIntention(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    return redefiner.shouldRunAnonymousFunctionIntention(element);
  }

  /**
   * The element only selects the redefiner; the answer itself takes no element and so is fixed per
   * language.
   */
  public static boolean forConditionShouldUseVariables(@NotNull final PsiElement forStatement) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(forStatement);

    return redefiner.forConditionShouldUseVariables();
  }

  public static boolean constructorCallWithoutNewActual(@NotNull final PsiElement statement) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(statement);

    return redefiner.constructorCallWithoutNewActual();
  }

  public static boolean unnecessaryBlockStatement(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    return redefiner.unnecessaryBlockStatement(element);
  }

  /**
   * Nothing is returned, so any change is made to results in place; the default leaves the list
   * untouched.
   */
  public static void filterUnresolvedReferenceFixes(@NotNull final PsiElement element,
                                                    @NotNull final List<LocalQuickFix> results) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    redefiner.filterUnresolvedReferenceFixes(results);
  }

  /**
   * Returns the language that selected the redefiner, or JavascriptLanguage.INSTANCE under
   * DEFAULT, even when the element belongs to a JavaScript dialect.
   */
  public static Language getLanguage(@NotNull PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    return redefiner.getLanguage();
  }

  public static boolean isSuppressed(@NotNull final PsiElement element, @NotNull final String toolId, @NotNull final Class highlightElementClass) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    return redefiner.isSuppressed(element, toolId, highlightElementClass);
  }

  /**
   * Needs no element: it unions the operation token sets of every registered redefiner, starting
   * empty, so with no extensions the result is empty.
   */
  public static TokenSet getAllExtendedOperations() {
    TokenSet set = TokenSet.create();
    // Any exception while enumerating or querying extensions ends the loop, and the union gathered
    // so far is returned instead of the error.
    try {
      for (SuperLanguageRedefiner redefiner : Extensions.getExtensions(SuperLanguageRedefiner.EP_NAME)) {
        // orSet builds a new set on each pass, so set is reassigned; contributions {A} and {B}
        // give a set holding A and B.
        set = TokenSet.orSet(new TokenSet[]{set, redefiner.getOperationTokenSet()});
      }
    } catch (Exception ignored) {}
    return set;
  }

  public static boolean skipNonBlockBranch(@NotNull final PsiElement statement) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(statement);

    // Exposes hasNonBlockBranch under this name; it is false under the default.
    return redefiner.hasNonBlockBranch(statement);
  }

  /**
   * The hooks from here on share one pattern: the element selects the redefiner and is also passed
   * to it, and each answer is true unless the selected redefiner overrides the matching method.
   */
  public static boolean isUnusedLocalVariableFixEnabled(@NotNull final PsiElement variable) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(variable);

    return redefiner.isUnusedLocalVariableFixEnabled(variable);
  }

  public static boolean isUnresolvedFixEnabled(@NotNull final PsiElement variable) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(variable);

    return redefiner.isUnresolvedFixEnabled(variable);
  }

  public static boolean isRemoveUnnecessaryParenthesesEnabled(@NotNull final PsiElement variable) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(variable);

    return redefiner.isRemoveUnnecessaryParenthesesEnabled(variable);
  }

  public static boolean isSimplifyBooleanFixEnabled(@NotNull final PsiElement variable) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(variable);

    return redefiner.isSimplifyBooleanFixEnabled(variable);
  }

  public static boolean isSelfReferenceToClass(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    return redefiner.isSelfReferenceToClass(element);
  }

  public static boolean shouldRenameFileWithClass(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    return redefiner.shouldRenameFileWithClass(element);
  }

  public static boolean shouldCheckArgumentCount(@NotNull final PsiElement element) {
    final SuperLanguageRedefiner redefiner = getSuperLanguageRedefiner(element);

    return redefiner.shouldCheckArgumentCount(element);
  }
}
