package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCParameterDeclaration;

import org.jetbrains.annotations.NotNull;

/**
 * One parameter of a parameter list: its type and its declarator.
 */
public class OCParameterDeclarationImpl extends OCDeclarationImpl implements OCParameterDeclaration {
  public OCParameterDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }
}
