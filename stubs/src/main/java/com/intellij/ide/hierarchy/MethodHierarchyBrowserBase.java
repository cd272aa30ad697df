// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The method hierarchy view: a tree (real Swing) of the classes above and below the method's class
// that the language's tree structure gives; changeView builds it.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public abstract class MethodHierarchyBrowserBase implements HierarchyBrowser {
  public static final String METHOD_TYPE = "Method {0}";

  protected final Project myProject;
  private final PsiElement myElement;
  private final JTree myTree = new JTree(new DefaultTreeModel(null));

  protected MethodHierarchyBrowserBase(Project project, PsiElement method) {
    myProject = project;
    myElement = method;
  }

  protected abstract HierarchyTreeStructure createHierarchyTreeStructure(String type, PsiElement psiElement);

  public void changeView(String typeName) {
    HierarchyTreeStructure structure = createHierarchyTreeStructure(typeName, myElement);
    myTree.setModel(new DefaultTreeModel(node(structure, structure.getRootElement())));
    for (int row = 0; row < myTree.getRowCount(); row++) myTree.expandRow(row);
  }

  private static DefaultMutableTreeNode node(HierarchyTreeStructure structure, HierarchyNodeDescriptor descriptor) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(descriptor);
    // The whole tree is built at once; the platform builds nodes as they are expanded.
    for (Object child : structure.getChildElements(descriptor)) node.add(node(structure, (HierarchyNodeDescriptor)child));
    return node;
  }

  public JComponent getComponent() {
    return myTree;
  }
}
