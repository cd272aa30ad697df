// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;

public interface ASTBlock extends Block {
  ASTNode getNode();
}
