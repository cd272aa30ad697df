package com.intellij.lang.javascript.hierarchy.method;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.ide.hierarchy.MethodHierarchyBrowserBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import java.util.Collection;

/**
 * The method hierarchy of a JavaScript method: the classes from the one that first declares the
 * method down to the method's class, and below it every subclass, each shown with its own
 * definition of the method or without.
 */
public class JSMethodHierarchyBrowser extends MethodHierarchyBrowserBase {
  public JSMethodHierarchyBrowser(Project project, PsiElement method) {
    super(project, method);
  }

  protected HierarchyTreeStructure createHierarchyTreeStructure(String type, PsiElement psiElement) {
    final JSFunction method = (JSFunction)psiElement;
    JSClass baseClass = JSUtils.getMemberContainingClass(method);
    // the path from the top class that declares the method down to the method's class
    HierarchyNodeDescriptor parent = null;
    // With no top method, topClass is null, so the loop below never starts and the method's class
    // heads the tree.
    JSFunction top = JSInheritanceUtil.findTopOverriddenMethod(method);
    JSClass topClass = top == null ? null : JSUtils.getMemberContainingClass(top);
    java.util.LinkedList<JSClass> path = new java.util.LinkedList<JSClass>();
    // This climbs from the nearest base class up to topClass, stopping there or when no base class
    // is left. addFirst leaves the top class first in the path.
    for (JSClass each = topClass == null ? null : JSInheritanceUtil.findNearestBaseClass(baseClass, true); each != null;
         each = each.isEquivalentTo(topClass) ? null : JSInheritanceUtil.findNearestBaseClass(each, true)) {
      path.addFirst(each);
    }
    for (JSClass each : path) {
      HierarchyNodeDescriptor descriptor = new MethodNode(myProject, parent, each, method.getName(), false);
      // Each path node caches its single child, so above the method's class the tree shows only
      // the line leading down to it, not other subclasses.
      if (parent != null) parent.setCachedChildren(new Object[]{descriptor});
      parent = descriptor;
    }
    // The method's class is the only node marked as base.
    HierarchyNodeDescriptor base = new MethodNode(myProject, parent, baseClass, method.getName(), true);
    if (parent != null) parent.setCachedChildren(new Object[]{base});
    return new HierarchyTreeStructure(myProject, base) {
      protected Object[] buildChildren(HierarchyNodeDescriptor descriptor) {
        // Below the base, children are built on demand as the direct subclasses. The cast holds
        // because every node here wraps a JSClass.
        Collection<JSClass> subclasses = JSInheritanceUtil.findDirectSubClasses((JSClass)descriptor.getPsiElement(), false);
        Object[] children = new Object[subclasses.size()];
        int i = 0;
        for (JSClass subclass : subclasses) children[i++] = new MethodNode(myProject, descriptor, subclass, method.getName(), false);
        return children;
      }
    };
  }

  /** A class of the hierarchy: its name, and where it defines the method or that it does not. */
  private static class MethodNode extends HierarchyNodeDescriptor {
    private final String myMethodName;

    MethodNode(Project project, HierarchyNodeDescriptor parent, JSClass aClass, String methodName, boolean isBase) {
      super(project, parent, aClass, isBase);
      myMethodName = methodName;
    }

    public String toString() {
      JSClass aClass = (JSClass)getPsiElement();
      JSFunction function = aClass.findFunctionByName(myMethodName);
      // A class without the method shows as, for example, `a.B (no foo)`.
      if (function == null) return aClass.getQualifiedName() + " (no " + myMethodName + ")";
      Document document = PsiDocumentManager.getInstance(myProject).getDocument(function.getContainingFile());
      // Lines are shown from 1; 0 stands in when the file has no document. The result looks like
      // `a.B.foo (B.js:12)`.
      int line = document == null ? 0 : document.getLineNumber(function.getTextRange().getStartOffset()) + 1;
      return aClass.getQualifiedName() + "." + myMethodName + " (" + function.getContainingFile().getName() + ":" + line + ")";
    }
  }
}
