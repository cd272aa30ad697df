package com.jetbrains.objc.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The place of a name that was left out, as of a parameter declared by its type alone.
 */
public class OCEmptyName extends ASTWrapperPsiElement {
  /**
   * It has no behaviour of its own and only marks the place in the tree.
   */
  public OCEmptyName(@NotNull ASTNode node) {
    super(node);
  }
}
