// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

public class FoldingDescriptor {
  public static final FoldingDescriptor[] EMPTY = new FoldingDescriptor[0];
  private final ASTNode myElement;
  private final TextRange myRange;

  public FoldingDescriptor(ASTNode node, TextRange range) {
    myElement = node;
    myRange = range;
  }

  public ASTNode getElement() {
    return myElement;
  }

  public TextRange getRange() {
    return myRange;
  }
}
