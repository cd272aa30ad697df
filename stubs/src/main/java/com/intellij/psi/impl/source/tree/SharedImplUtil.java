// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.CharTableImpl;
import com.intellij.util.CharTable;

public class SharedImplUtil {
  private static ASTNode root(ASTNode node) {
    while (node.getTreeParent() != null) node = node.getTreeParent();
    return node;
  }

  public static CharTable findCharTableByTree(ASTNode tree) {
    ASTNode root = root(tree);
    return root instanceof FileElement ? ((FileElement)root).getCharTable() : new CharTableImpl();
  }

  public static PsiManager getManagerByTree(ASTNode tree) {
    PsiElement psi = root(tree).getPsi();
    return psi == null ? null : psi.getManager();
  }
}
