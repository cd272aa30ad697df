// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public abstract class ProjectViewNode<Value> extends AbstractTreeNode<Value> {
  private final ViewSettings mySettings;

  protected ProjectViewNode(Project project, Value value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  public abstract boolean contains(VirtualFile file);

  public ViewSettings getSettings() {
    return mySettings;
  }

  public boolean canHaveChildrenMatching(Condition<PsiFile> condition) {
    return true;
  }

  public boolean isSortByFirstChild() {
    return false;
  }
}
