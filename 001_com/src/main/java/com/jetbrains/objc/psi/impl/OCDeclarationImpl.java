/*
 * Holds one declaration node and lists its declarator children in source order; visitors are sent
 * to visitDeclaration.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration: a type and its declarators.
 */
public class OCDeclarationImpl extends OCElementBase implements OCDeclaration {
  public OCDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitDeclaration(this);
  }

  @NotNull
  public List<OCDeclarator> getDeclarators() {
    // Arrays.asList gives a fixed-size list, so adding or removing declarators through it throws.
    return Arrays.asList(findChildrenByClass(OCDeclarator.class));
  }
}
