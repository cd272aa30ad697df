/*
 * Finds where a CSS class or id selector is used. The selector text without its first character is
 * searched for as a word in code, comments and foreign-language text within the scope. Each
 * occurrence is offered to every registered usages provider. The public finders collect all hits;
 * isClassOrIdUsed stops at the first. A global scope in which the name occurs too often yields no
 * usages and no search.
 */
package com.intellij.psi.css;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.util.PsiUtilBase;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CssSearchHelper {
  private CssSearchHelper() {
  }

  public static PsiElement[] findClassUsages(@NotNull CssClass cssClass, @NotNull SearchScope searchScope) {
    return findUsages(cssClass, searchScope, false);
  }

  public static PsiElement[] findIdUsages(@NotNull CssIdSelector cssId, @NotNull SearchScope searchScope) {
    return findUsages(cssId, searchScope, false);
  }

  /**
   * Returns true as soon as one provider reports a usage, because testIfUsed makes the search stop
   * early.
   */
  public static boolean isClassOrIdUsed(@NotNull PsiElement cssClassOrId, @NotNull SearchScope searchScope) {
    return findUsages(cssClassOrId, searchScope, true).length > 0;
  }

  /**
   * An invalid element or a one-character text gives an empty array. Each provider match adds the
   * searched element itself to the result.
   */
  private static PsiElement[] findUsages(@NotNull PsiElement cssClassOrId, @NotNull SearchScope searchScope, final boolean testIfUsed) {
    final List<PsiElement> result = new ArrayList<PsiElement>();

    if (cssClassOrId.isValid()) {
      // A one-element array lets the anonymous processor record a hit, since it may capture only
      // final locals.
      final boolean used[] = {false};
      final PsiElement element = cssClassOrId;
      final Project project = element.getProject();
      final String text = element.getText();
      // After the first character is dropped nothing would remain to search for.
      if (text.length() <= 1) return result.toArray(new PsiElement[result.size()]);

      // Drops the leading character, so a text of ".nav" searches for "nav".
      final String cssClassOrIdName = element.getText().substring(1);
      final TextOccurenceProcessor processor = new TextOccurenceProcessor() {
        public boolean execute(PsiElement elementAt, int offsetInElement) {
          ProgressManager.checkCanceled();

          // Returning false stops the word search once a usage has been found in test mode.
          if (testIfUsed && used[0]) return false;
          // Occurrences inside plain CSS tokens are skipped and the search continues.
          if (elementAt instanceof CssTreeElementFactory.CssTokenImpl) {
            return true;
          }

          for (CssClassOrIdUsagesProvider usagesProvider : CssClassOrIdUsagesProvider.EXTENSION_POINT_NAME.getExtensions()) {
            if (usagesProvider.isUsage(element, elementAt, offsetInElement)) {
              result.add(element);
              if (testIfUsed) {
                used[0] = true;
                // In test mode one usage is enough, so the remaining providers and occurrences are
                // skipped.
                return false;
              }
            }
          }
          return true;
        }
      };

      final PsiSearchHelper searchHelper = PsiSearchHelper.SERVICE.getInstance(project);
      // For CSS injected into another file, the cost check uses the base-language tree of the
      // top-level host file.
      PsiFile file = InjectedLanguageUtil.getTopLevelFile(element);
      final FileViewProvider viewProvider = file.getViewProvider();
      file = viewProvider.getPsi(viewProvider.getBaseLanguage());

      // skip the search entirely when the name occurs too often to be searched cheaply
      if (searchScope instanceof GlobalSearchScope &&
          searchHelper.isCheapEnoughToSearch(cssClassOrIdName, (GlobalSearchScope)searchScope, file,
                                             ProgressManager.getInstance().getProgressIndicator()) ==
          PsiSearchHelper.SearchCostResult.TOO_MANY_OCCURRENCES) {
        // This early exit also makes isClassOrIdUsed report false.
        return PsiElement.EMPTY_ARRAY;
      }

      searchHelper.processElementsWithWord(
        processor,
        searchScope,
        cssClassOrIdName,
        (short)(UsageSearchContext.IN_CODE | UsageSearchContext.IN_COMMENTS | UsageSearchContext.IN_FOREIGN_LANGUAGES),
        false
      );
    }

    return PsiUtilBase.toPsiElementArray(result);
  }
}
