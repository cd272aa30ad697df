package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCInstanceVariablesList;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The braced instance variables of a class.
 */
public class OCInstanceVariablesListImpl extends OCElementBase implements OCInstanceVariablesList {
  /**
   * The braced list of a class; a class written without braces gets an empty list.
   */
  public OCInstanceVariablesListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitInstanceVariableList(this);
  }

  @NotNull
  public List<OCDeclaration> getDeclarations() {
    // Only direct declaration children, in source order.
    return Arrays.asList(findChildrenByClass(OCDeclaration.class));
  }

  /** An empty list (a class without braces) is where its braces go: right after the class's header. */
  @Override
  public int getTextOffset() {
    if (getTextLength() > 0) return super.getTextOffset();
    com.intellij.psi.PsiElement prev = getPrevSibling();
    while (prev instanceof com.intellij.psi.PsiWhiteSpace || prev != null && prev.getTextLength() == 0) prev = prev.getPrevSibling();
    return prev != null ? prev.getTextRange().getEndOffset() : super.getTextOffset();
  }
}
