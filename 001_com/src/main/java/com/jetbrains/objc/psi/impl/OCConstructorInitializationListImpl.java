/*
 * PSI node for a C++ constructor's member initialization list, whose only behavior is exposing its
 * field initializer children.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCConstructorFieldInitializer;
import com.jetbrains.objc.psi.OCConstructorInitializationList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCConstructorInitializationListImpl extends OCElementBase implements OCConstructorInitializationList {
  public OCConstructorInitializationListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public List<OCConstructorFieldInitializer> getInitializers() {
    // Collects the direct children whose element type is the constructor field initializer type.
    return findChildrenByType(OCElementTypes.CPP_CONSTRUCTOR_FIELD_INITIALIZER);
  }
}
