// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Gives the favorites' nodes of the elements it knows (<favoriteNodeProvider>, made with the
// project), and stores each element by its URL.
package com.intellij.ide.favoritesTreeView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class FavoriteNodeProvider {
  public abstract Collection<AbstractTreeNode> getFavoriteNodes(DataContext context, ViewSettings viewSettings);

  public abstract String getElementLocation(Object element);

  public abstract String getFavoriteTypeId();

  public abstract String getElementUrl(Object element);

  public abstract String getElementModuleName(Object element);

  public abstract Object[] createPathFromUrl(Project project, String url, String moduleName);
}
