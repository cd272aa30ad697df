// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A node of a tree view over a value: its children and its presentation are computed on request.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;

import java.util.Collection;

public abstract class AbstractTreeNode<T> implements NavigationItem {
  protected final Project myProject;
  private T myValue;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  public abstract Collection<? extends AbstractTreeNode> getChildren();

  protected abstract void update(PresentationData presentation);

  public PresentationData getPresentation() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    return presentation;
  }

  public T getValue() {
    return myValue;
  }

  public Project getProject() {
    return myProject;
  }

  /**
   * The parent is dropped in this stub; the platform's node keeps it for getParent.
   */
  public void setParent(AbstractTreeNode parent) {
  }

  public String getName() {
    return getPresentation().getPresentableText();
  }

  public FileStatus getFileStatus() {
    return FileStatus.NOT_CHANGED;
  }

  public int getWeight() {
    return 30;
  }

  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && java.util.Objects.equals(myValue, ((AbstractTreeNode)o).myValue);
  }

  public int hashCode() {
    return myValue == null ? 0 : myValue.hashCode();
  }

  public String toString() {
    return String.valueOf(getName());
  }
}
