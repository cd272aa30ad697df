// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

public class ExternalLibrariesNode extends ProjectViewNode<String> {
  public ExternalLibrariesNode(Project project, ViewSettings viewSettings) {
    super(project, "External Libraries", viewSettings);
  }

  /**
   * No children here; the platform's node lists the project's SDK and libraries under it.
   */
  public Collection<? extends AbstractTreeNode> getChildren() {
    return Collections.emptyList();
  }

  public boolean contains(VirtualFile file) {
    return false;
  }

  protected void update(PresentationData presentation) {
    presentation.setPresentableText(getValue());
  }
}
