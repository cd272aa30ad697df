// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.BaseProjectTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import javax.swing.tree.DefaultTreeModel;

public abstract class AbstractProjectViewPSIPane extends AbstractProjectViewPane {
  protected AbstractProjectViewPSIPane(Project project) {
    super(project);
  }

  protected abstract AbstractTreeUpdater createTreeUpdater(AbstractTreeBuilder treeBuilder);

  protected BaseProjectTreeBuilder createBuilder(DefaultTreeModel treeModel) {
    return new BaseProjectTreeBuilder(myTree, treeModel, getTreeStructure());
  }

  protected PsiElement getPSIElement(Object element) {
    return element instanceof PsiElement ? (PsiElement)element : null;
  }

  public PsiElement[] getSelectedPSIElements() {
    List<PsiElement> result = new ArrayList<PsiElement>();
    for (Object each : getSelectedElements()) {
      PsiElement element = getPSIElement(each);
      if (element != null) result.add(element);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  public PsiDirectory[] getSelectedDirectories() {
    List<PsiDirectory> result = new ArrayList<PsiDirectory>();
    for (PsiElement each : getSelectedPSIElements()) {
      if (each instanceof PsiDirectory) result.add((PsiDirectory)each);
    }
    return result.toArray(PsiDirectory.EMPTY_ARRAY);
  }
}
