/*
 * Builds the top of the Xcode project view from the root projects that the project's Xcode
 * metadata reports, and makes each one a project node through XcodeProjectNode.create with this
 * node's view settings. Containment is passed on to those child nodes. The node's label is the
 * name of the opened project or workspace file, or the IDE project's name when there is no such
 * file.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Root of the Xcode project pane: one node for each root project of the opened project or
 * workspace, in the workspace's order.
 */
public class XcodeRootNode extends ProjectViewNode<Project> {
  public XcodeRootNode(@NotNull Project project, ViewSettings viewSettings) {
    super(project, project, viewSettings);
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode> getChildren() {
    List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
    for (PBXProjectFile each : XcodeMetaData.getInstance(myProject).getRootProjects()) {
      result.add(XcodeProjectNode.create(myProject, each, getSettings()));
    }
    return result;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // Children are rebuilt on every call, so each contains check makes fresh project nodes; only
    // children that are ProjectViewNodes are asked.
    for (AbstractTreeNode each : getChildren()) {
      if (each instanceof ProjectViewNode && ((ProjectViewNode)each).contains(file)) return true;
    }
    return false;
  }

  @Override
  protected void update(PresentationData presentation) {
    // Reading the root projects settles which project or workspace the folder opens.
    final XcodeMetaData metaData = XcodeMetaData.getInstance(myProject);
    // Its result is unused; only the call matters.
    metaData.getRootProjects();
    final VirtualFile file = metaData.getProjectOrWorkspaceFile();
    presentation.setPresentableText(file != null ? file.getName() : myProject.getName());
  }
}
