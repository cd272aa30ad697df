/*
 * Provides a project-view pane over Xcode project models. A listener registered in the constructor
 * queues a tree rebuild whenever the Xcode project model reports a change. Data requests from
 * actions are answered from the current tree selection: getData resolves the selected project file
 * through getProjectFile, which walks each selected path from leaf towards root, and resolves the
 * context group from the selected element or its parent. Subclasses supply the title, id and
 * weight that the select-in target reports, and directory lookups fall back to the directories of
 * selected files.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.DeleteProvider;
import com.intellij.ide.SelectInTarget;
import com.intellij.ide.impl.ProjectViewSelectInTarget;
import com.intellij.ide.projectView.impl.AbstractProjectViewPSIPane;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeProjectModificationAdapter;
import com.jetbrains.cidr.xcode.model.XcodeProjectModificationListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

public abstract class BaseXcodeView extends AbstractProjectViewPSIPane {
  private DeleteProvider myDeleteProvider = new XcodeDeleteElementProvider();

  public BaseXcodeView(Project project) {
    super(project);

    // Any model change only queues a rebuild rather than rebuilding at once. The builder is null
    // until the tree has been created, so changes arriving before then are skipped.
    project.getMessageBus().connect()
      .subscribe(XcodeProjectModificationListener.TOPIC, new XcodeProjectModificationAdapter() {
        @Override
        public void somethingChanged() {
          final AbstractTreeBuilder builder = BaseXcodeView.this.getTreeBuilder();
          if (builder != null) {
            builder.queueUpdate();
          }
        }
      });
  }

  @Override
  public Object getData(String dataId) {
    // Returns the one project file that all selected paths resolve to. Paths that resolve to
    // nothing are ignored, so a selection of one project file plus unrelated nodes still yields
    // that file. As soon as two paths resolve to unequal project files, for example a file from
    // one project and a group from another, the answer is null.
    if (OCDataKeys.PROJECT_FILE.is(dataId)) {
      final TreePath[] selectionPaths = getSelectionPaths();
      PBXProjectFile projectFile = null;

      if (selectionPaths != null) {
        for (TreePath path : selectionPaths) {
          final PBXProjectFile curProjectFile = getProjectFile(path);
          if (projectFile == null) {
            projectFile = curProjectFile;
          }
          else if (curProjectFile != null && !projectFile.equals(curProjectFile)) {
            return null;
          }
        }
      }

      return projectFile;
    }
    else if (OCDataKeys.CONTEXT_GROUP.is(dataId)) {
      // A selected group is its own context, and a selected reference yields its parent if that
      // parent is a group. Anything else falls through to the superclass.
      Object reference = getSelectedElement();
      if (reference instanceof PBXGroup) {
        return reference;
      }
      if (reference instanceof PBXReference) {
        reference = ((PBXReference)reference).getParent();
        if (reference instanceof PBXGroup) {
          return reference;
        }
      }
    }
    else if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.is(dataId)) {
      return myDeleteProvider;
    }

    return super.getData(dataId);
  }

  @Nullable
  private PBXProjectFile getProjectFile(TreePath path) {
    if (path == null) {
      return null;
    }

    // Walks from the selected node up to the root, so the innermost model element decides. A
    // PBXObject ends the search even if its getFile() returns null. A directory whose file is no
    // longer valid, or that lies outside every known project, lets the walk continue with its
    // parent.
    for (int i = path.getPathCount() - 1; i >= 0; --i) {
      final Object each = getElementFromTreeNode(path.getPathComponent(i));

      if (each instanceof PBXProjectFile) {
        return (PBXProjectFile)each;
      }

      if (each instanceof PBXObject) {
        return ((PBXObject)each).getFile();
      }

      if (each instanceof PsiDirectory) {
        VirtualFile virtualFile = ((PsiDirectory)each).getVirtualFile();
        if (virtualFile.isValid()) {
          XcodeMetaData metaData = XcodeMetaData.getInstance(((PsiDirectory)each).getProject());
          PBXProjectFile containingProject = metaData.findContainingProject(virtualFile);
          if (containingProject != null) {
            return containingProject;
          }
        }
      }
    }

    return null;
  }

  @Override
  protected AbstractTreeUpdater createTreeUpdater(AbstractTreeBuilder treeBuilder) {
    return new AbstractTreeUpdater(treeBuilder);
  }

  @Override
  public SelectInTarget createSelectInTarget() {
    // Labels the target with this pane's title and reports this pane's id and weight, so select-in
    // actions route to this pane.
    return new ProjectViewSelectInTarget(myProject) {
      public String toString() {
        return BaseXcodeView.this.getTitle();
      }

      public String getMinorViewId() {
        return BaseXcodeView.this.getId();
      }

      public float getWeight() {
        return BaseXcodeView.this.getWeight();
      }
    };
  }

  @Override
  public PsiDirectory[] getSelectedDirectories() {
    // When the superclass finds no selected directories, each selected PSI element contributes the
    // directory of its containing file. Elements without a file or directory are skipped, and a
    // directory holding several selected files is added once per file.
    PsiDirectory[] directories = super.getSelectedDirectories();
    if (directories != null && directories.length > 0) return directories;

    final PsiElement[] elements = getSelectedPSIElements();
    List<PsiDirectory> result = new ArrayList<PsiDirectory>();
    for (PsiElement element : elements) {
      final PsiFile file = element.getContainingFile();
      if (file != null) {
        final PsiDirectory dir = file.getContainingDirectory();
        if (dir != null) result.add(dir);
      }
    }
    return result.toArray(new PsiDirectory[result.size()]);
  }

}
