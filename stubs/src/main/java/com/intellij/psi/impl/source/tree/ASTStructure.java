// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The tree of AST nodes seen as a flyweight structure.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

import java.util.ArrayList;
import java.util.List;

public class ASTStructure implements FlyweightCapableTreeStructure<ASTNode> {
  public ASTStructure(ASTNode root) {
  }

  public ASTNode prepareForGetChildren(ASTNode node) {
    return node;
  }

  public int getChildren(ASTNode parent, Ref<ASTNode[]> into) {
    List<ASTNode> children = new ArrayList<ASTNode>();
    for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      children.add(child);
    }
    into.set(children.toArray(new ASTNode[children.size()]));
    return children.size();
  }
}
