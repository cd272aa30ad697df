// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

public class TreeUtil {
  public static ASTNode findFirstLeaf(ASTNode node) {
    while (node != null && node.getFirstChildNode() != null) node = node.getFirstChildNode();
    return node;
  }

  public static ASTNode findLastLeaf(ASTNode node) {
    while (node != null && node.getLastChildNode() != null) node = node.getLastChildNode();
    return node;
  }

  public static ASTNode findParent(ASTNode node, IElementType type) {
    for (ASTNode parent = node.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (parent.getElementType() == type) return parent;
    }
    return null;
  }
}
