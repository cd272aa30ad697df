/*
 * Lets Xcode groups and references be added to favorites and restored from them. getFavoriteNodes
 * turns the context group from the data context into a single reference node. getElementUrl stores
 * a reference by its object id string, and createPathFromUrl reverses that by searching the loaded
 * projects for the same id. Weight, location, module name and validity carry no information here.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.favoritesTreeView.FavoriteNodeProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class XCodeGroupFavoriteNodeProvider extends FavoriteNodeProvider {
  private final Project myProject;

  public XCodeGroupFavoriteNodeProvider(final Project project) {
    myProject = project;
  }

  public Collection<AbstractTreeNode> getFavoriteNodes(DataContext context, ViewSettings viewSettings) {
    // Returns null, meaning nothing to add, when the context lacks a project or no group is
    // selected. The group comes from the same CONTEXT_GROUP key that BaseXcodeView answers from
    // its selection.
    final Project project = PlatformDataKeys.PROJECT.getData(context);
    if (project == null) return null;
    PBXGroup group = OCDataKeys.CONTEXT_GROUP.getData(context);
    if (group == null) return null;
    AbstractTreeNode groupNode = new XcodePBXReferenceNode(project, group, viewSettings);
    return Collections.singletonList(groupNode);
  }

  public boolean elementContainsFile(Object element, VirtualFile vFile) {
    if (element instanceof PBXReference) {
      // Containment is checked against the project given at construction, not against one from a
      // data context.
      return XcodePBXReferenceNode.isUnder((PBXReference) element, vFile, myProject);
    }
    return false;
  }

  public int getElementWeight(Object element, boolean isSortByType) {
    return 0;
  }

  public String getElementLocation(Object element) {
    return null;
  }

  public boolean isInvalidElement(Object element) {
    return false;
  }

  @NotNull
  public String getFavoriteTypeId() {
    return "Xcode.pbxref";
  }

  public String getElementUrl(Object element) {
    if (element instanceof PBXReference) {
      // This id string becomes the favorite's URL, which createPathFromUrl parses back into an id.
      return ((PBXReference) element).getId().asString();
    }
    return null;
  }

  public String getElementModuleName(Object element) {
    return null;
  }

  public Object[] createPathFromUrl(Project project, String url, final String moduleName) {
    final XcodeMetaData meta = XcodeMetaData.getInstance(project);
    // Projects are tried in the order getAllProjects returns them, and the first PBXReference with
    // the id wins. If the id matches only non-reference objects or nothing at all, the result is
    // null.
    for (PBXProjectFile projectFile : meta.getAllProjects()) {
      final PBXObject found = projectFile.findById(PbxId.fromString(url));
      if (found instanceof PBXReference) {
        return new Object[]{found};
      }
    }
    return null;
  }
}
