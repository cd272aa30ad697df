/*
 * Tree node standing for several image file references that share one icon base name. Its value is
 * the representative reference used for the label and for navigation, and its children are the
 * original reference nodes supplied by IconsMergerProvider. Containment, file status and child
 * matching are answered by asking the grouped nodes, so the merged node behaves as the union of
 * its members.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.NavigationItem;
import com.intellij.navigation.NavigationItemFileStatus;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.cidr.xcode.model.PBXFileReference;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class MergedIconsNode extends ProjectViewNode<PBXFileReference> {
  private final Collection<XcodePBXReferenceNode> myChildren;

  public MergedIconsNode(Project project,
                         PBXFileReference group,
                         ViewSettings viewSettings,
                         Collection<XcodePBXReferenceNode> children) {
    super(project, group, viewSettings);
    // The collection is stored without copying, and getChildren hands out the same object.
    myChildren = children;
  }

  @NotNull
  public Collection<XcodePBXReferenceNode> getChildren() {
    return myChildren;
  }

  @Override
  public boolean contains(@NotNull final VirtualFile file) {
    for (XcodePBXReferenceNode child : myChildren) {
      if (((ProjectViewNode) child).contains(file)) return true;
    }
    return false;
  }

  @Override
  public boolean isSortByFirstChild() {
    // Asks the tree to sort this node by its first child rather than by its own value.
    return true;
  }

  @Override
  public void update(final PresentationData presentation) {
    presentation.setPresentableText(IconsMergerProvider.iconBaseName(getValue().getDisplayName()));
    presentation.setLocationString(String.valueOf(myChildren.size()) + " sizes");

    presentation.setIcons(FileTypeManager.getInstance().getFileTypeByExtension("png").getIcon());
  }

  @Override
  public void navigate(final boolean requestFocus) {
    // Navigation targets only the representative's file; if that reference resolves to no PSI
    // element, nothing happens.
    final PsiFileSystemItem file = getValue().findPsiElement();
    if (file != null) {
      file.navigate(requestFocus);
    }
  }

  public boolean canNavigate() {
    final PsiFileSystemItem file = getValue().findPsiElement();
    return file != null && file.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    final PsiFileSystemItem file = getValue().findPsiElement();
    return file != null && file.canNavigateToSource();
  }

  public FileStatus getFileStatus() {
    // Reports the first member status that differs from NOT_CHANGED, in the collection's iteration
    // order, so one modified size marks the whole node.
    for (XcodePBXReferenceNode referenceNode : myChildren) {
      final FileStatus fileStatus = NavigationItemFileStatus.get((NavigationItem) referenceNode);
      if (fileStatus != FileStatus.NOT_CHANGED) return fileStatus;
    }
    return FileStatus.NOT_CHANGED;
  }

  @Override
  public boolean canHaveChildrenMatching(final Condition<PsiFile> condition) {
    for (XcodePBXReferenceNode referenceNode : myChildren) {
      // True if any grouped node could have a matching child, so filtering keeps the merged node
      // whenever one of its sizes qualifies.
      if (referenceNode.canHaveChildrenMatching(condition)) return true;
    }
    return false;
  }
}
