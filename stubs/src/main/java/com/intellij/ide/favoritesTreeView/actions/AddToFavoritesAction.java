// Stand-in for the IDE platform's action Add to Favorites: the selection's nodes that the registered
// favorite node providers give join the project's favorites list (named after the project).
package com.intellij.ide.favoritesTreeView.actions;

import com.intellij.ide.favoritesTreeView.FavoriteNodeProvider;
import com.intellij.ide.favoritesTreeView.FavoritesManager;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Nodes come only from the registered favorite node providers and always join the list named after
 * the project; the platform's action instead adds to the favorites list it was created for.
 */
public class AddToFavoritesAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(!getNodes(e).isEmpty());
  }

  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    FavoritesManager.getInstance(project).addRoots(project.getName(), getNodes(e));
  }

  private static List<AbstractTreeNode> getNodes(AnActionEvent e) {
    List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
    Project project = e.getData(PlatformDataKeys.PROJECT);
    if (project == null) return result;
    for (FavoriteNodeProvider provider : FavoritesManager.getInstance(project).getProviders()) {
      Collection<AbstractTreeNode> nodes = provider.getFavoriteNodes(e.getDataContext(), ViewSettings.DEFAULT);
      if (nodes != null) result.addAll(nodes);
    }
    return result;
  }
}
