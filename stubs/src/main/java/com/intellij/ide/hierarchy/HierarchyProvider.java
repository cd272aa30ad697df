// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// What a language registers for a hierarchy (<methodHierarchyProvider language="..">): the element
// at the caret it shows the hierarchy of, and the browser that shows it.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;

public interface HierarchyProvider {
  /** The element whose hierarchy the context asks for, or null when there is none. */
  PsiElement getTarget(DataContext dataContext);

  HierarchyBrowser createHierarchyBrowser(PsiElement target);

  /** Called once the browser is shown. */
  void browserActivated(HierarchyBrowser hierarchyBrowser);
}
