// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

public class PsiNavigateUtil {
  public static void navigate(PsiElement element) {
    PsiElement target = element != null ? element.getNavigationElement() : null;
    if (target instanceof NavigationItem && ((NavigationItem)target).canNavigate()) {
      ((NavigationItem)target).navigate(true);
    }
  }
}
