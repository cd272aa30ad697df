// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A node of a hierarchy tree: the element it shows, its parent node, and the children once built.
// Its toString() is the node's text.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class HierarchyNodeDescriptor {
  protected final Project myProject;
  private final HierarchyNodeDescriptor myParent;
  private final PsiElement myElement;
  private final boolean myIsBase;
  private Object[] myCachedChildren;

  protected HierarchyNodeDescriptor(Project project, HierarchyNodeDescriptor parentDescriptor, PsiElement element, boolean isBase) {
    myProject = project;
    myParent = parentDescriptor;
    myElement = element;
    myIsBase = isBase;
  }

  public PsiElement getPsiElement() {
    return myElement;
  }

  public HierarchyNodeDescriptor getParentDescriptor() {
    return myParent;
  }

  /** Whether it is the node of the element the hierarchy was asked for. */
  public boolean isBase() {
    return myIsBase;
  }

  public Object[] getCachedChildren() {
    return myCachedChildren;
  }

  public void setCachedChildren(Object[] cachedChildren) {
    myCachedChildren = cachedChildren;
  }
}
