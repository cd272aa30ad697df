// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A block over an AST node whose sub-blocks are built once, on first request.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

import java.util.Collections;
import java.util.List;

/**
 * getSubBlocks calls buildChildren once and then keeps returning that list.
 */
public abstract class AbstractBlock implements ASTBlock {
  public static final List<Block> EMPTY = Collections.emptyList();
  protected final ASTNode myNode;
  protected final Wrap myWrap;
  protected final Alignment myAlignment;
  private List<Block> mySubBlocks;

  protected AbstractBlock(ASTNode node, Wrap wrap, Alignment alignment) {
    myNode = node;
    myWrap = wrap;
    myAlignment = alignment;
  }

  protected abstract List<Block> buildChildren();

  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) mySubBlocks = buildChildren();
    return mySubBlocks;
  }

  public ASTNode getNode() {
    return myNode;
  }

  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  public Alignment getAlignment() {
    return myAlignment;
  }

  public Indent getIndent() {
    return null;
  }

  protected Indent getChildIndent() {
    return null;
  }

  /**
   * A new child gets a null alignment in this stub, while the platform's block passes on its first
   * sub-block's alignment.
   */
  public ChildAttributes getChildAttributes(int newChildIndex) {
    return new ChildAttributes(getChildIndent(), null);
  }

  public boolean isLeaf() {
    return myNode.getFirstChildNode() == null;
  }
}
