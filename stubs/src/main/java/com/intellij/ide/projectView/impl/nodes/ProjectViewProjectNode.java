// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// The root of a project tree: the project's folder.
public class ProjectViewProjectNode extends ProjectViewNode<Project> {
  public ProjectViewProjectNode(Project project, ViewSettings viewSettings) {
    super(project, project, viewSettings);
  }

  // The content of the project's folder, then the libraries.
  public Collection<? extends AbstractTreeNode> getChildren() {
    VirtualFile baseDir = myProject.getBaseDir();
    PsiDirectory directory = baseDir == null ? null : PsiManager.getInstance(myProject).findDirectory(baseDir);
    List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
    if (directory != null) result.addAll(new PsiDirectoryNode(myProject, directory, getSettings()).getChildren());
    result.add(new ExternalLibrariesNode(myProject, getSettings()));
    return result;
  }

  public boolean contains(VirtualFile file) {
    return myProject.getBaseDir() != null && VfsUtilCore.isAncestor(myProject.getBaseDir(), file, false);
  }

  protected void update(PresentationData presentation) {
    presentation.setPresentableText(myProject.getName());
  }
}
