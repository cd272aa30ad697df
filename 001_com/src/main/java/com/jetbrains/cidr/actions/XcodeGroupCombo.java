/*
 * Shows the Xcode groups of every project file in the IDE project as a tree inside a combo box. A
 * root node with no group holds one child per project file's main group, and each node builds its
 * plain sub-groups recursively in its constructor. The tree is therefore a snapshot taken when the
 * combo is created. getSelectedGroup reads the group behind the chosen item. restoreSelectedGroup
 * resolves a group, by path if needed, and selects its row, falling back to index 0.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TreeComboBox;
import com.intellij.openapi.util.Iconable;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.tree.TreeUtil;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeGroupCombo extends TreeComboBox {
  public XcodeGroupCombo(@NotNull Project project) {
    super(new DefaultTreeModel(buildRootNode(project)), false);
    // Starts on index 0 so that getSelectedItem is never null before the user picks a node.
    setSelectedIndex(0);
  }

  @Nullable
  private static GroupTreeNode buildRootNode(@NotNull Project project) {
    return new GroupTreeNode(project);
  }

  @Nullable
  public PBXGroup getSelectedGroup() {
    // Yields null when the root node is selected, because its group is never set.
    return ((GroupTreeNode)getSelectedItem()).getGroup();
  }

  /**
   * When group is null, _path is resolved against each project file reachable from the model; the
   * first file that finds a group by that path wins.
   */
  public void restoreSelectedGroup(@Nullable PBXGroup group, String _path) {
    final JTree fakeTree = createFakeTree();
    // Expanding everything gives every group node its own row, so the row numbers found below can
    // serve as combo indexes.
    TreeUtil.expandAll(fakeTree);

    if (group == null && _path != null) {
      ComboBoxModel model = getModel();

      if (model.getSize() > 0) {
        for (int i = 0; i < model.getSize(); i++) {
          Object elementAt = model.getElementAt(i);

          if (elementAt instanceof GroupTreeNode) {
            PBXGroup g = ((GroupTreeNode)elementAt).getGroup();

            // Only main groups (no parent) are used, as a way to reach each project file once.
            if (g != null && g.getParent() == null) {
              group = g.getFile().findGroupByPath(_path);

              if (group != null) {
                break;
              }
            }
          }
        }
      }
    }

    if (group == null) {
      setSelectedIndex(0);
      return;
    }

    int groupIndex = -1;

    for (int i = 0; i < fakeTree.getRowCount(); i++) {
      TreePath path = fakeTree.getPathForRow(i);
      if (path == null) {
        continue;
      }

      final Object last = path.getLastPathComponent();
      if (last instanceof GroupTreeNode) {
        final PBXGroup _group = ((GroupTreeNode)last).getGroup();
        // Matches by identity, so the group must be the same model object that the tree was built
        // from.
        if (_group == group) {
          groupIndex = i;
          break;
        }
      }
    }

    // If the group is not in the tree, for example when it was added after the combo was built,
    // index 0 is selected.
    setSelectedIndex(groupIndex >= 0 ? groupIndex : 0);
  }

  /**
   * Adapts PBXGroup to Swing's TreeNode; children are stored in a list, so getIndex and getChildAt
   * agree on order.
   */
  public static class GroupTreeNode implements TreeNode, CustomPresentation {
    private PBXGroup myGroup;
    private List<GroupTreeNode> myChildren;
    private GroupTreeNode myParent;
    private boolean myShowProjectName;

    private GroupTreeNode(@NotNull PBXGroup group, @Nullable GroupTreeNode parent, boolean showProjectName) {
      myChildren = new ArrayList<GroupTreeNode>();
      myGroup = group;
      myParent = parent;
      myShowProjectName = showProjectName;

      final List<PBXReference> children = group.getChildren();

      for (PBXReference child : children) {
        // Composite groups and non-group references such as files are left out of the tree.
        if (child instanceof PBXGroup && !(child instanceof PBXCompositeGroup)) {
          myChildren.add(new GroupTreeNode((PBXGroup)child, this));
        }
      }
    }

    private GroupTreeNode(@NotNull PBXGroup group, @Nullable GroupTreeNode parent) {
      this(group, parent, false);
    }

    /**
     * The root node keeps a null group and null parent; project files without a main group get no
     * child.
     */
    private GroupTreeNode(@NotNull Project project) {
      myChildren = new ArrayList<GroupTreeNode>();

      final Collection<PBXProjectFile> allProjects = XcodeMetaData.getInstance(project).getAllProjects();

      for (PBXProjectFile projectFile : allProjects) {
        final PBXGroup mainGroup = projectFile.getProjectObject().getMainGroup();

        if (mainGroup != null) {
          myChildren.add(new GroupTreeNode(mainGroup, this, true));
        }
      }
    }

    public Icon getIcon(@Iconable.IconFlags int flags) {
      return myGroup.getIcon(flags);
    }

    public TreeNode getChildAt(int childIndex) {
      return myChildren.get(childIndex);
    }

    public int getChildCount() {
      return myChildren.size();
    }

    public TreeNode getParent() {
      return myParent;
    }

    public int getIndex(final TreeNode node) {
      return myChildren.indexOf((GroupTreeNode)node);
    }

    public boolean getAllowsChildren() {
      return myChildren.size() > 0;
    }

    public boolean isLeaf() {
      return myChildren.size() == 0;
    }

    public Enumeration children() {
      return Collections.enumeration(myChildren);
    }

    /**
     * The group-less root shows as an empty string.
     */
    public String toString() {
      return myGroup == null ? "" : myGroup.getDisplayName();
    }

    public PBXGroup getGroup() {
      return myGroup;
    }

    private static void buildName(SimpleColoredComponent component, final PBXGroup group, boolean includeProjectName) {
      component.append(group.getDisplayName());
      
      if (includeProjectName) {
        component.append(" [" + group.getFile().getName() + "]", SimpleTextAttributes.GRAY_ATTRIBUTES);
      }
    }

    public void append(SimpleColoredComponent component, int index) {
      if (index == -1) {
        buildName(component, myGroup, true);
      }
      else {
        buildName(component, myGroup, myShowProjectName);
      }
    }

    public Icon getIcon(int index, int flags) {
      return getIcon(flags);
    }
  }
}
