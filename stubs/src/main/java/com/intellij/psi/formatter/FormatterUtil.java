// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;

/**
 * Finds a node's nearest siblings by skipping neighbours whose text is empty after trim(), so
 * blank text alone decides what counts as whitespace, and node types are never checked.
 */
public class FormatterUtil {
  public static boolean containsWhiteSpacesOnly(ASTNode node) {
    return node.getText().trim().isEmpty();
  }

  public static ASTNode getPreviousNonWhitespaceSibling(ASTNode node) {
    ASTNode prev = node.getTreePrev();
    while (prev != null && prev.getText().trim().isEmpty()) prev = prev.getTreePrev();
    return prev;
  }

  public static ASTNode getNextNonWhitespaceSibling(ASTNode node) {
    ASTNode next = node.getTreeNext();
    while (next != null && next.getText().trim().isEmpty()) next = next.getTreeNext();
    return next;
  }

  public static boolean isPrecededBy(ASTNode node, com.intellij.psi.tree.IElementType type) {
    ASTNode prev = getPreviousNonWhitespaceSibling(node);
    return prev != null && prev.getElementType() == type;
  }

  public static boolean isPrecededBy(ASTNode node, com.intellij.psi.tree.TokenSet types) {
    ASTNode prev = getPreviousNonWhitespaceSibling(node);
    return prev != null && types.contains(prev.getElementType());
  }

  public static boolean isFollowedBy(ASTNode node, com.intellij.psi.tree.IElementType type) {
    ASTNode next = getNextNonWhitespaceSibling(node);
    return next != null && next.getElementType() == type;
  }
}
