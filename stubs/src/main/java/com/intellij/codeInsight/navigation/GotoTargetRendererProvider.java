// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Chooses how a target of Go to Declaration / Implementation is shown in the list of targets
// (extension "gotoTargetRendererProvider").
package com.intellij.codeInsight.navigation;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.psi.PsiElement;

public interface GotoTargetRendererProvider {
  PsiElementListCellRenderer getRenderer(PsiElement element, GotoTargetHandler.GotoData gotoData);
}
