package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.openapi.project.Project;

/**
 * Removes the nodes from the first to the last, its siblings, from the tree.
 */
public class RemoveASTNodeFix implements LocalQuickFix {
  private final String myName;
  private final ASTNode myFirst;
  private final ASTNode myLast;

  /** With nameIsKey, the name is a key of JSBundle. */
  public RemoveASTNodeFix(String name, boolean nameIsKey, ASTNode first, ASTNode last) {
    myName = nameIsKey ? JSBundle.message(name) : name;
    myFirst = first;
    myLast = last;
  }

  public String getName() {
    return myName;
  }

  public void applyFix(Project project, ProblemDescriptor descriptor) {
    ASTNode parent = myFirst.getTreeParent();
    // Stop is the node after last, taken before any removal. It is null when last is the final
    // child. If last does not follow first under the same parent, removal runs to the parent's
    // last child.
    ASTNode stop = myLast.getTreeNext();
    for (ASTNode node = myFirst; node != null && node != stop; ) {
      // The next node is taken before the removal, while node still stands among its siblings.
      ASTNode next = node.getTreeNext();
      parent.removeChild(node);
      node = next;
    }
  }
}
