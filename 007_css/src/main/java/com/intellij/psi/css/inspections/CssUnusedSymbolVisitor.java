/*
 * Reports CSS class and id selectors for which CssSearchHelper finds no use, each with a fix that
 * removes the symbol. visitFile skips files rejected by any registered exclusion. It always checks
 * embedded CSS and injected CSS fragments, and checks standalone CSS files only in batch mode.
 * MyRecursiveElementVisitor then walks the tree, checking ids only when the file has no descriptor
 * provider or one that provides classic CSS. On the fly, usages are searched in the top-level file
 * only; in batch mode, across the whole project.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.css.CssSearchHelper;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;

class CssUnusedSymbolVisitor extends PsiElementVisitor {

  private final ProblemsHolder myHolder;
  private final boolean myOnTheFly;

  public CssUnusedSymbolVisitor(final ProblemsHolder holder, final boolean isOnTheFly) {
    myHolder = holder;
    myOnTheFly = isOnTheFly;
  }

  @Override
  public void visitFile(PsiFile file) {
    if (isIgnoredFile(file)) return;
    // Embedded CSS and injected CSS fragments are always checked; plain CSS files only in batch mode
    if (CssSupportLoader.isInFileThatSupportsEmbeddedCss(file) ||
        (file instanceof CssFile && InjectedLanguageManager.getInstance(file.getProject()).isInjectedFragment(file)) ||
        (!myOnTheFly && file instanceof CssFile)) {
      // A file with no descriptor provider is treated as classic CSS, so its ids are checked too.
      final CssElementDescriptorProvider provider = CssDescriptorsUtil.findDescriptorProvider(file);

      file.accept(
        new MyRecursiveElementVisitor(myHolder, myOnTheFly, file, provider == null || provider.providesClassicCss())
      );
    }
  }

  /**
   * A file is skipped as soon as any exclusion's ignoreFile returns true.
   */
  private static boolean isIgnoredFile(PsiFile file) {
    final UnusedCssSymbolInspectionExclusion[] exclusions =
      Extensions.getRootArea().getExtensionPoint(UnusedCssSymbolInspectionExclusion.EXTENSION_POINT_NAME).getExtensions();

    for(UnusedCssSymbolInspectionExclusion e:exclusions) {
      if (e.ignoreFile(file)) return true;
    }
    return false;

  }

  private static class MyRecursiveElementVisitor extends PsiRecursiveElementVisitor {
    private final ProblemsHolder myHolder;
    private final boolean myOnTheFly;
    private final PsiFile myFile;
    private final boolean myCheckIds;

    public MyRecursiveElementVisitor(final ProblemsHolder holder, final boolean isOnTheFly, PsiFile file, boolean checkIds) {
      super(false);
      myHolder = holder;
      myOnTheFly = isOnTheFly;
      myFile = file;
      myCheckIds = checkIds;
    }

    @Override
    public void visitElement(final PsiElement element) {
      PsiElement currentElement = element;

      // Throws when the inspection run is cancelled, so walks over large files stop promptly.
      ProgressManager.checkCanceled();

      // Because && binds tighter than ||, classes are always checked while ids are checked only
      // when myCheckIds is set.
      if (currentElement instanceof CssClass || currentElement instanceof CssIdSelector && myCheckIds) {
        PsiElement candidate = currentElement.getParent().getParent();

        // A symbol is checked only when its grandparent is the last child of that grandparent's
        // own parent; other positions are passed over.
        if (candidate.getParent().getLastChild() == candidate) {
          final String s = element.getText();
          if (s.length() > 0) {
            CssMediumList mediumList = CssUtil.getMediumList(element);
            // Rules under a medium list that is not screen are skipped, while rules with no medium
            // list are checked.
            if (mediumList != null && !mediumList.isScreen()) return;

            boolean usages = CssSearchHelper.isClassOrIdUsed(
              currentElement,
              myOnTheFly ? new LocalSearchScope(InjectedLanguageUtil.getTopLevelFile(myFile)):
              GlobalSearchScope.projectScope(currentElement.getProject()));

            if (!usages) {
              final String idName = ((PsiNamedElement)currentElement).getName();
              myHolder.registerProblem(
                currentElement,
                CssBundle.message("css.inspections.unused.symbol.text", idName),
                ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                new LocalQuickFix[]{ new RemoveUnusedSymbolIntentionAction(idName) }
              );
            }
          }
        }
      }
      // The early return for non-screen media also skips this call, so that element's children are
      // not walked.
      super.visitElement(currentElement);
    }
  }
}
