package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCParameterDeclaration;
import com.jetbrains.objc.psi.OCParameterList;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The parenthesized parameters of a function declarator.
 */
public class OCParameterListImpl extends OCElementBase implements OCParameterList {
  public OCParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  public List<OCParameterDeclaration> getParameterDeclarations() {
    return Arrays.asList(findChildrenByClass(OCParameterDeclaration.class));
  }
}
