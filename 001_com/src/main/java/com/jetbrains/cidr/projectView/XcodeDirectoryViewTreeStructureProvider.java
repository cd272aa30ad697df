/*
 * Reshapes the child lists of the project node and of directory nodes. Directories that
 * Foundation.isPackageAtPath reports as packages become XcodePackagePsiDirectoryNode, and the
 * external libraries node is replaced by a Frameworks node. getData answers the virtual-file key
 * from the first selected XcodePBXReferenceNode.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ExternalLibrariesNode;
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.psi.PsiDirectory;
import com.intellij.ui.mac.foundation.Foundation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XcodeDirectoryViewTreeStructureProvider implements TreeStructureProvider, DumbAware {
  public Collection<AbstractTreeNode> modify(final AbstractTreeNode parent, final Collection<AbstractTreeNode> children, ViewSettings settings) {
    if (parent instanceof ProjectViewProjectNode || (parent instanceof PsiDirectoryNode)) {
      ProjectViewNode viewNode = (ProjectViewNode)parent;
      boolean found = false;
      List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
      // Children keep their original order; each one is either copied as is or swapped for its
      // replacement at the same position.
      for(AbstractTreeNode child: children) {
        if (child instanceof PsiDirectoryNode) {
          PsiDirectoryNode dirNode = (PsiDirectoryNode) child;
          final PsiDirectory psiDir = (PsiDirectory)dirNode.getValue();
          if (Foundation.isPackageAtPath(psiDir.getVirtualFile().getPath())) {
            found = true;

            result.add(new XcodePackagePsiDirectoryNode(dirNode.getProject(), (PsiDirectory)dirNode.getValue(), dirNode.getSettings()));
          } else {
            result.add(child);
          }
        } else if (child instanceof ExternalLibrariesNode) {
          found = true;
          result.add(new XcodeFrameworksVirtualNode(viewNode.getProject(), settings));
        } else {
          result.add(child);
        }
      }
      // The rebuilt list is returned only when some child was replaced; otherwise the original
      // collection goes back untouched. For example, a directory holding only plain folders keeps
      // its own children object.
      if (found) {
        return result;
      }
    }
    return children;
  }

  public Object getData(final Collection<AbstractTreeNode> selectedNodes, final String dataName) {
    if (PlatformDataKeys.VIRTUAL_FILE.is(dataName)) {
      // The first reference node in the selection decides the answer; any other key, or a
      // selection without one, gives null.
      for(AbstractTreeNode node: selectedNodes) {
        if (node instanceof XcodePBXReferenceNode) {
          return ((XcodePBXReferenceNode) node).getVirtualFile();
        }
      }
    }
    return null;
  }

}
