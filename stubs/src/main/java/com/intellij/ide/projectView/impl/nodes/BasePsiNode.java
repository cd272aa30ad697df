// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;

import java.util.Collection;

public abstract class BasePsiNode<T extends PsiElement> extends ProjectViewNode<T> {
  protected BasePsiNode(Project project, T value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  protected abstract Collection<AbstractTreeNode> getChildrenImpl();

  protected abstract void updateImpl(PresentationData data);

  public Collection<AbstractTreeNode> getChildren() {
    // Calls getChildrenImpl even for a null or invalid element, for which the platform's node
    // gives no children.
    return getChildrenImpl();
  }

  protected void update(PresentationData data) {
    updateImpl(data);
  }

  public VirtualFile getVirtualFile() {
    T value = getValue();
    return value instanceof PsiFileSystemItem ? ((PsiFileSystemItem)value).getVirtualFile() : null;
  }

  public boolean contains(VirtualFile file) {
    VirtualFile own = getVirtualFile();
    return own != null && VfsUtilCore.isAncestor(own, file, false);
  }
}
