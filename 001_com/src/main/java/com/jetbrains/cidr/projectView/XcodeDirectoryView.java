/*
 * A project-view pane that lists the project's files and draws rows for files outside the project
 * scope at 60% opacity. The root node accepts every file. For each row, the cell renderer works
 * out an "in project" flag in isInProject and reads it again when it paints the text and icon.
 * Rows under package directory nodes or framework header nodes, and Xcode project or workspace
 * bundles, always draw at full opacity. getData turns a selected directory, or the parent of a
 * selected file, into the Xcode group for that path. The static helpers walk XcodePBXReferenceNode
 * trees to find the framework that holds a header.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.BaseProjectTreeBuilder;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.projectView.impl.ProjectTreeStructure;
import com.intellij.ide.projectView.impl.ProjectViewTree;
import com.intellij.ide.projectView.impl.nodes.BasePsiNode;
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.NodeRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeDirectoryView extends BaseXcodeView {

  public static final Icon ICON = AllIcons.General.ProjectTab;
  public static final String ID = "DirectoryView.Xcode";
  /**
   * One shared 60% source-over composite, used by applyAdditionalHints for the text of
   * out-of-project rows; paintIcon builds an equal composite of its own.
   */
  private static final AlphaComposite COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);

  public static final String REMOVE_FROM_XCODE_CHECKBOX = "Xcode.removeFromProjectRef";

  public XcodeDirectoryView(Project project) {
    super(project);
  }

  @Override
  public String getTitle() {
    return "Files";
  }

  @Override
  public Icon getIcon() {
    return ICON;
  }

  @NotNull
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getWeight() {
    return 1;
  }

  @NotNull
  @Override
  protected BaseProjectTreeBuilder createBuilder(DefaultTreeModel treeModel) {
    final BaseProjectTreeBuilder builder = super.createBuilder(treeModel);
    // The builder comes from the base class, and this pane only switches off its update yielding
    // before returning it.
    builder.setCanYieldUpdate(false);
    return builder;
  }


  protected ProjectAbstractTreeStructureBase createStructure() {
    return new ProjectTreeStructure(myProject, ID) {
      @Override
      protected AbstractTreeNode createRoot(final Project project, ViewSettings settings) {
        return new ProjectViewProjectNode(project, settings) {
          @Override
          public boolean contains(@NotNull VirtualFile file) {
            // Returning true for any file means the root never rejects a file for lying outside
            // project content; whether a row looks out of project is decided only by the
            // renderer's scope check.
            return true;
          }
        };
      }
    };
  }

  protected ProjectViewTree createTree(DefaultTreeModel treeModel) {
    final ProjectViewTree tree = new ProjectViewTree(myProject, treeModel) {
      public String toString() {
        // Gives text such as "Files " followed by the default tree description, so this tree can
        // be told apart from other panes' trees.
        return getTitle() + " " + super.toString();
      }

      @Override
      public DefaultMutableTreeNode getSelectedNode() {
        // Delegates to the enclosing view, so the tree and the pane agree on which node is
        // selected.
        return XcodeDirectoryView.this.getSelectedNode();
      }
    };
    final NodeRenderer renderer = new NodeRenderer() {
      // Set in customizeCellRenderer for the row being rendered and read by applyAdditionalHints
      // and paintIcon, so painting relies on customization having run for the same row first.
      private boolean myInProject;
      // The project scope is captured once when the renderer is created and reused for every row.
      private GlobalSearchScope myScope = ProjectScope.getProjectScope(myProject);

      public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                        boolean hasFocus) {
        super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        myInProject = isInProject(value);
        mySelected = selected;
      }

      protected void applyAdditionalHints(Graphics g) {
        if (!myInProject)
          ((Graphics2D)g).setComposite(COMPOSITE);
      }

      @Override
      protected void paintIcon(Graphics g, Icon icon, int offset) {
        Graphics2D g2 = (Graphics2D)g;

        // old stays null for in-project rows, so the composite is put back only when this method
        // replaced it.
        Composite old = null;

        if (!myInProject) {
          old = g2.getComposite();
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
        }

        super.paintIcon(g, icon, offset);
        if (old != null) {
          g2.setComposite(old);
        }
      }

      // Defaults to true (drawn normally) for anything that is not a BasePsiNode with a virtual
      // file. A directory named "App.xcodeproj" or "App.xcworkspace" counts as in project even
      // outside the scope; any other file is in project only if the project scope contains it.
      private boolean isInProject(Object value) {
        if (value instanceof DefaultMutableTreeNode) {
          final DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
          final Object userObject = node.getUserObject();

          if (userObject instanceof BasePsiNode) {
            BasePsiNode psiNode = (BasePsiNode) userObject;
            VirtualFile virtualFile = psiNode.getVirtualFile();
            if (virtualFile != null) {
              // shouldIgnore is reached only after the BasePsiNode check above, which its cast of
              // the user object depends on.
              if (shouldIgnore(node)) return true;

              String fileName = virtualFile.getName();
              String ext = FileUtil.getExtension(fileName);
              if (virtualFile.isDirectory() && ("xcworkspace".equals(ext) || "xcodeproj".equals(ext)))
                return true;
              return myScope.contains(virtualFile);
            }
          }
        }

        return true;
      }
    };
    renderer.setOpaque(false);
    renderer.setIconOpaque(false);

    tree.setCellRenderer(renderer);
    return tree;
  }


  @Override
  public Object getData(String dataId) {
    if (OCDataKeys.CONTEXT_GROUP.is(dataId)) {
      Object selectedElement = getSelectedElement();
      // A selected file is replaced by its parent, so selecting "src/main.m" looks up the group
      // for "src"; a directory is used as is.
      if (selectedElement instanceof PsiFileSystemItem && !(selectedElement instanceof PsiDirectory)) {
        selectedElement = ((PsiFileSystemItem)selectedElement).getParent();
      }
      if (selectedElement instanceof PsiDirectory) {
        // Every Xcode project is searched in turn, and the first group found for the path wins; if
        // none matches, the request falls through to the base view.
        for (PBXProjectFile eachProject : XcodeMetaData.getInstance(myProject).getAllProjects()) {
          final PBXGroup group = eachProject.findGroupByPath(((PsiDirectory)selectedElement).getVirtualFile().getPath());
          if (group != null) {
            final PbxGroupPsiElement psiElement = group.getPsiElement();
            // A path match alone is not enough: the group's PSI element must resolve to the very
            // same virtual file as the selected directory.
            if (psiElement != null && Comparing.equal(psiElement.getVirtualFile(), ((PsiDirectory)selectedElement).getVirtualFile())) {
              return group;
            }
          }
        }
      }
    }
    return super.getData(dataId);
  }

  /**
   * True for a node under a package directory node, directly under a framework headers node, or
   * without a virtual file; isInProject then draws such rows at full opacity without a scope
   * check.
   */
  private static boolean shouldIgnore(final DefaultMutableTreeNode node) {
    final Object packageParentNode = getParentPackageNode(node);
    if (packageParentNode != null) return true;

    if (node.getParent() != null && ((DefaultMutableTreeNode)node.getParent()).getUserObject() instanceof XcodeFrameworkHeadersNode) {
      return true;
    }
    final VirtualFile virtualFile = ((BasePsiNode)node.getUserObject()).getVirtualFile();

    if (virtualFile == null) {
      return true;
    }

    return false;
  }

  @Nullable
  private static Object getParentPackageNode(final DefaultMutableTreeNode node) {
    // A package node itself gets null, so the package row is still checked against the scope while
    // everything beneath it is not.
    if (node.getUserObject() instanceof XcodePackagePsiDirectoryNode) return null;
    // Walks upward and returns the nearest package ancestor; the walk stops at the root or at the
    // first parent that is not a DefaultMutableTreeNode.
    for (TreeNode parent = node.getParent(); parent != null && parent instanceof DefaultMutableTreeNode; parent = parent.getParent()) {
      Object userObject = ((DefaultMutableTreeNode)parent).getUserObject();
      if (userObject instanceof XcodePackagePsiDirectoryNode)
        return parent;
    }
    return null;
  }

  protected PsiElement getPSIElement(@Nullable Object element) {
    // A PBXReference resolves to its own file or directory PSI when found; otherwise, and for
    // other objects, the base lookup is used.
    if (element instanceof PBXReference) {
      final PsiFileSystemItem psiElement = ((PBXReference)element).findPsiElement();
      if (psiElement != null) return psiElement;
    }
    return super.getPSIElement(element);
  }

  public static boolean isFrameworkHeader(final VirtualFile file) {
    // True only for a file whose parent is named exactly "Headers" and whose grandparent has
    // extension "framework", e.g. "Foo.framework/Headers/Bar.h"; "lib/Headers/Bar.h" fails.
    return file != null && file.getParent() != null &&
           "Headers".equals(file.getParent().getName()) &&
           file.getParent().getParent() != null && "framework".equals(file.getParent().getParent().getExtension());
  }

  public static boolean containsFrameworkForHeader(final XcodePBXReferenceNode node, final VirtualFile headerFile) {
    if (!isFrameworkHeader(headerFile)) return false;
    // The node's value is cast to PBXReference, so callers must pass nodes backed by a reference.
    // Groups search their subtree, framework references ask their XcodeFrameworkHeadersNode
    // children, and any other reference gives false.
    final PBXReference ref = (PBXReference)node.getValue();
    if (ref instanceof PBXGroup) {
      return findFrameworkDirectoryNode(node, headerFile) != null;
    }
    if (!ref.isFramework()) {
      return false;
    }
    for (AbstractTreeNode child : node.getChildren()) {
      if (child instanceof XcodeFrameworkHeadersNode) {
        if (((XcodeFrameworkHeadersNode)child).contains(headerFile)) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  public static AbstractTreeNode findFrameworkDirectoryNode(final XcodePBXReferenceNode node, final VirtualFile headerFile) {
    // Direct children are tested before any group is descended into: a framework child whose
    // directory is a strict ancestor of the header is returned at once, while groups are saved and
    // searched afterwards in child order. For "Foo.framework/Headers/A.h", a reference resolving
    // to the directory "Foo.framework" matches.
    final List<XcodePBXReferenceNode> groups = new ArrayList<XcodePBXReferenceNode>();
    for (AbstractTreeNode child : node.getChildren()) {
      if (child instanceof XcodePBXReferenceNode) {
        final PBXReference value = (PBXReference)((XcodePBXReferenceNode)child).getValue();
        if (value instanceof PBXGroup) {
          groups.add((XcodePBXReferenceNode)child);
        }
        else if (value.isFramework()) {
          final VirtualFile frameworkDir = value.findFile();
          if (frameworkDir != null && frameworkDir.isDirectory()) {
            if (VfsUtil.isAncestor(frameworkDir, headerFile, true)) {
              return (AbstractTreeNode)child;
            }
          }
        }
      }
    }
    for (XcodePBXReferenceNode group : groups) {
      // The recursion is given the header itself, so every deeper group checks the same file.
      AbstractTreeNode result = findFrameworkDirectoryNode(group, headerFile);
      if (result != null) return result;
    }
    return null;
  }
}
