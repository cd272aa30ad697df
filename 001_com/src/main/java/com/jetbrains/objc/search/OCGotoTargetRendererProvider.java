/*
 * Supplies the list renderer for goto-target popups: Objective-C PSI elements get the platform's
 * default PSI cell renderer, and any other element gets null, so this provider offers no renderer
 * for it.
 */
package com.jetbrains.objc.search;

import com.intellij.codeInsight.navigation.GotoTargetHandler;
import com.intellij.codeInsight.navigation.GotoTargetRendererProvider;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCElement;

public class OCGotoTargetRendererProvider implements GotoTargetRendererProvider {
  public PsiElementListCellRenderer getRenderer(final PsiElement element, final GotoTargetHandler.GotoData gotoData) {
    if (element instanceof OCElement) {
      return new DefaultPsiElementCellRenderer();
    } else {
      return null;
    }
  }
}
