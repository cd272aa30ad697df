/*
 * Defines the project view pane titled "Project", with the id "ProjectPane", whose tree is rooted
 * at XcodeRootNode. Its icon is read from Xcode.icns in the Xcode application; a nested lookup of
 * appicon.icns, with XcodeDirectoryView.ICON as its final argument, is passed as the last
 * argument. getPSIElement turns Xcode model objects from the tree into PSI elements before
 * deferring to the base pane.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.projectView.impl.ProjectTreeStructure;
import com.intellij.ide.projectView.impl.ProjectViewTree;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.cidr.Icns;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXReference;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectView extends BaseXcodeView {

  public static final Icon ICON = Icns.getIcon(Xcode.getApplicationFilePath() + "/Contents/Resources/Xcode.icns",
                                               Icns.Type.ICON_16,
                                               Icns.getIcon(Xcode.getApplicationFilePath() + "/Contents/Resources/appicon.icns",
                                                            Icns.Type.ICON_16,
                                                            XcodeDirectoryView.ICON));

  public XcodeProjectView(Project project) {
    super(project);
  }

  @Override
  public String getTitle() {
    return "Project";
  }

  @Override
  public Icon getIcon() {
    return ICON;
  }

  @NotNull
  @Override
  public String getId() {
    return "ProjectPane";
  }

  @Override
  public int getWeight() {
    return 0;
  }

  @Override
  protected ProjectAbstractTreeStructureBase createStructure() {
    // Only the root is replaced; the rest of the tree structure behaviour comes from
    // ProjectTreeStructure.
    return new ProjectTreeStructure(myProject, getId()) {
      protected AbstractTreeNode createRoot(Project project, ViewSettings settings) {
        return new XcodeRootNode(project, settings);
      }
    };
  }

  protected ProjectViewTree createTree(DefaultTreeModel treeModel) {
    // The tree names itself after the pane, and its selected node is whatever the pane reports as
    // selected.
    return new ProjectViewTree(myProject, treeModel) {
      public String toString() {
        return XcodeProjectView.this.getTitle() + " " + super.toString();
      }

      public DefaultMutableTreeNode getSelectedNode() {
        return XcodeProjectView.this.getSelectedNode();
      }
    };
  }

  protected PsiElement getPSIElement(@Nullable Object element) {
    // A group returns its own PSI element even when that is null, without falling back to the base
    // pane.
    if (element instanceof PBXGroup) {
      final PBXGroup group = (PBXGroup)element;

      return group.getPsiElement();
    }

    // Other references use their resolved PSI element, and the base pane is asked only when none
    // resolves.
    if (element instanceof PBXReference) {
      final PsiFileSystemItem psiElement = ((PBXReference)element).findPsiElement();
      if (psiElement != null) {
        return psiElement;
      }
    }
    return super.getPSIElement(element);
  }
}
