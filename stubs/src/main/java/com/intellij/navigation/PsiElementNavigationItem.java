// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.navigation;

import com.intellij.psi.PsiElement;

public interface PsiElementNavigationItem extends NavigationItem {
  PsiElement getTargetElement();
}
