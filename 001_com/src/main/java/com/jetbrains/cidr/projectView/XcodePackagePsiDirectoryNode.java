package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import java.util.Collection;
import java.util.Collections;

/**
 * A package folder (a bundle such as an .app or .xcdatamodel) shown as one item, as the Finder
 * shows it: its content is not listed.
 */
public class XcodePackagePsiDirectoryNode extends PsiDirectoryNode {
  public XcodePackagePsiDirectoryNode(Project project, PsiDirectory directory, ViewSettings viewSettings) {
    super(project, directory, viewSettings);
  }

  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    // With no children, the bundle never expands and shows as a single leaf, as in the Finder.
    return Collections.emptyList();
  }
}
