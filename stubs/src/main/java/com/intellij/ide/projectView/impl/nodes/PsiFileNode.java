// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.Collections;

public class PsiFileNode extends BasePsiNode<PsiFile> {
  public PsiFileNode(Project project, PsiFile value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  /**
   * No children here, even for an archive, whose contents the platform's node lists.
   */
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    return Collections.emptyList();
  }

  protected void updateImpl(PresentationData data) {
    data.setPresentableText(getValue().getName());
    data.setIcons(getValue().getFileType().getIcon());
  }

  public static class ExtensionSortKey implements Comparable<ExtensionSortKey> {
    private final String myExtension;

    public ExtensionSortKey(String extension) {
      myExtension = extension;
    }

    public int compareTo(ExtensionSortKey o) {
      return myExtension.compareTo(o.myExtension);
    }
  }
}
