/*
 * Builds the tree node for one Xcode project file, backed by the project's main group. create
 * returns a full node when a main group exists and a childless placeholder when it does not. Both
 * node kinds share doUpdate, so they show the same bold project name, base directory relative to
 * user home, and project icon.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class XcodeProjectNode extends XcodePBXReferenceNode {
  private final PBXProjectFile myProjectFile;

  /**
   * Callers must go through this method, because the constructor passes the main group to the base
   * node and needs it to exist.
   */
  public static AbstractTreeNode create(@NotNull Project project, @NotNull PBXProjectFile projectFile, @NotNull ViewSettings viewSettings) {
    PBXGroup mainGroup = projectFile.getProjectObject().getMainGroup();
    if (mainGroup == null) return new EmptyXcodeProjectNode(project, projectFile, viewSettings);
    return new XcodeProjectNode(project, projectFile, viewSettings);
  }

  private XcodeProjectNode(@NotNull Project project, @NotNull PBXProjectFile projectFile, @NotNull ViewSettings viewSettings) {
    super(project, projectFile.getProjectObject().getMainGroup(), viewSettings);
    myProjectFile = projectFile;
  }

  protected void update(PresentationData presentation) {
    // doUpdate runs after the group presentation, clearing its text and replacing its icons with
    // the project's.
    super.update(presentation);
    doUpdate(presentation, myProjectFile);
  }

  static void doUpdate(PresentationData presentation, PBXProjectFile projectFile) {
    presentation.clearText();
    presentation.addText(projectFile.getName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
    presentation.setLocationString(FileUtil.getLocationRelativeToUserHome(projectFile.getBaseDir().getPath()));
    presentation.setIcons(projectFile.getIcon(8));
  }

  /**
   * Stands in for a project with no main group: it has no children and contains only files at or
   * below its .xcodeproj file, since isAncestor is called non-strictly.
   */
  private static class EmptyXcodeProjectNode extends ProjectViewNode<PBXProjectFile> {
    private final PBXProjectFile myProjectFile;

    public EmptyXcodeProjectNode(@NotNull Project project, @NotNull PBXProjectFile projectFile, @NotNull ViewSettings viewSettings) {
      super(project, projectFile, viewSettings);
      myProjectFile = projectFile;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      return VfsUtil.isAncestor(myProjectFile.getXcodeProjFile(), file, false);
    }

    @NotNull
    @Override
    public Collection<? extends AbstractTreeNode> getChildren() {
      return Collections.emptySet();
    }

    @Override
    public int getWeight() {
      // Same weight as GROUP_WEIGHT.
      return 1;
    }

    @Override
    public String toString() {
      return myProjectFile.getName();
    }

    protected void update(PresentationData presentation) {
      doUpdate(presentation, myProjectFile);
    }
  }
}
