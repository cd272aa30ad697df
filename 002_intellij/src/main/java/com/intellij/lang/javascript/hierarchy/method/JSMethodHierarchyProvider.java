/*
 * Supplies the method-hierarchy view for JavaScript functions. getTarget takes the function from
 * the data context and accepts it only if it sits in a class and can either have a super method or
 * be one. createHierarchyBrowser builds a browser around that function. browserActivated switches
 * the browser to the method view each time it is activated.
 */
package com.intellij.lang.javascript.hierarchy.method;

import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.ide.hierarchy.MethodHierarchyBrowserBase;
import com.intellij.lang.javascript.hierarchy.JSHierarchyUtils;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;

public class JSMethodHierarchyProvider implements HierarchyProvider {

  public PsiElement getTarget(DataContext dataContext) {
    JSFunction method = JSHierarchyUtils.getJSFunction(dataContext);
    if (method==null)
      return null;
    JSClass parentClass = JSResolveUtil.getClassOfContext(method);
    if (parentClass==null)
      return null;

    // Only a function that fails both checks is rejected; passing either one is enough to open the
    // hierarchy.
    if (!JSInheritanceUtil.canHaveSuperMethod(method) && !JSInheritanceUtil.canBeSuperMethod(method)) return null;

    return method;
  }

  public HierarchyBrowser createHierarchyBrowser(final PsiElement target) {
    return new JSMethodHierarchyBrowser(target.getProject(), target);
  }

  /**
   * The cast assumes the browser was created by createHierarchyBrowser above.
   */
  public void browserActivated(final HierarchyBrowser hierarchyBrowser) {
    ((JSMethodHierarchyBrowser) hierarchyBrowser).changeView(MethodHierarchyBrowserBase.METHOD_TYPE); 
  }

}
