/*
 * A synthetic "Frameworks" node whose children are built afresh on each getChildren call from the
 * framework references of all Xcode projects. Its contains accepts any framework header file by
 * the same path rule as XcodeDirectoryView.isFrameworkHeader.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.ui.OCIcons;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class XcodeFrameworksVirtualNode extends ProjectViewNode<String> {

  public static final String NODE_NAME = "Frameworks";

  public XcodeFrameworksVirtualNode(Project project, ViewSettings viewSettings) {
    super(project, NODE_NAME, viewSettings);
  }

  @NotNull
  public Collection<? extends AbstractTreeNode> getChildren() {
    final List<XcodePBXReferenceNode> result = new ArrayList<XcodePBXReferenceNode>();
    // Names remove duplicates: a framework linked by two projects shows once, taken from whichever
    // project getAllProjects yields first. References without a name are skipped.
    final Set<String> names = new THashSet<String>();
    for (PBXProjectFile eachProject : XcodeMetaData.getInstance(getProject()).getAllProjects()) {
      for (PBXReference eachRef : eachProject.getFileReferences()) {
        if (!eachRef.isFramework()) continue;

        final String name = eachRef.getName();
        if (name != null && names.add(name))
          result.add(new XcodePBXReferenceNode(getProject(), eachRef, getSettings()));
      }
    }

    // Sorted by name without regard to case; every name here is non-null because of the filter
    // above.
    Collections.sort(result, new Comparator<XcodePBXReferenceNode>() {
      public int compare(XcodePBXReferenceNode o1, XcodePBXReferenceNode o2) {
        return StringUtil.compare(((PBXReference)o1.getValue()).getName(), ((PBXReference)o2.getValue()).getName(), true);
      }
    });

    return result;
  }

  protected void update(PresentationData presentation) {
    presentation.setPresentableText(NODE_NAME);
    presentation.setIcons(OCIcons.FRAMEWORK);
  }

  /**
   * Does not look at the children, so any file in a ".framework/Headers" folder counts, even one
   * that no project references.
   */
  public boolean contains(@NotNull VirtualFile file) {
    return XcodeDirectoryView.isFrameworkHeader(file);
  }
}
