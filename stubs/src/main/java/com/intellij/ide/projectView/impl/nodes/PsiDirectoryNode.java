// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.PlatformIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiDirectoryNode extends BasePsiNode<PsiDirectory> {
  public PsiDirectoryNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  // Sub-folders first, then files.
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    // Lists each sub-folder and file with no regard to view settings, which the platform's node
    // applies through its directory helper.
    List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
    for (PsiDirectory each : getValue().getSubdirectories()) result.add(new PsiDirectoryNode(myProject, each, getSettings()));
    for (PsiFile each : getValue().getFiles()) result.add(new PsiFileNode(myProject, each, getSettings()));
    return result;
  }

  protected void updateImpl(PresentationData data) {
    data.setPresentableText(getValue().getName());
    data.setOpenIcon(PlatformIcons.DIRECTORY_OPEN_ICON);
    data.setClosedIcon(PlatformIcons.DIRECTORY_CLOSED_ICON);
  }
}
