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
  public OCInstanceVariablesListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitInstanceVariableList(this);
  }

  @NotNull
  public List<OCDeclaration> getDeclarations() {
    return Arrays.asList(findChildrenByClass(OCDeclaration.class));
  }
}
