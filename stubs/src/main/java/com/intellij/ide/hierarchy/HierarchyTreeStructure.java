// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The tree of a hierarchy: its root is the topmost ancestor of the base node; a node's children are
// those it was given (the path down to the base) or else those the subclass builds.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;

public abstract class HierarchyTreeStructure {
  protected final Project myProject;
  protected final HierarchyNodeDescriptor myBaseDescriptor;

  protected HierarchyTreeStructure(Project project, HierarchyNodeDescriptor baseDescriptor) {
    myProject = project;
    myBaseDescriptor = baseDescriptor;
  }

  public HierarchyNodeDescriptor getBaseDescriptor() {
    return myBaseDescriptor;
  }

  public HierarchyNodeDescriptor getRootElement() {
    HierarchyNodeDescriptor root = myBaseDescriptor;
    while (root.getParentDescriptor() != null) root = root.getParentDescriptor();
    return root;
  }

  public Object[] getChildElements(HierarchyNodeDescriptor descriptor) {
    if (descriptor.getCachedChildren() == null) descriptor.setCachedChildren(buildChildren(descriptor));
    return descriptor.getCachedChildren();
  }

  protected abstract Object[] buildChildren(HierarchyNodeDescriptor descriptor);
}
