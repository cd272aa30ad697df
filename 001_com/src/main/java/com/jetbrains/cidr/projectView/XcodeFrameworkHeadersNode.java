package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;

/**
 * The Headers (or PrivateHeaders) folder of a framework referenced by a project; it holds every
 * header below it.
 */
public class XcodeFrameworkHeadersNode extends PsiDirectoryNode {
  public XcodeFrameworkHeadersNode(Project project, PsiDirectory directory, ViewSettings viewSettings) {
    super(project, directory, viewSettings);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // Strict ancestry: the Headers folder itself is not contained, only files at any depth below
    // it.
    return VfsUtil.isAncestor(getValue().getVirtualFile(), file, true);
  }
}
