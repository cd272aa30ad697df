package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCConstructorFieldInitializer;

import org.jetbrains.annotations.NotNull;

/**
 * "field(value)" or "Base(value)" of a C++ constructor initialization list: its name refers to the field of the
 * constructor's class, or to the base class whose constructor it calls.
 */
public class OCConstructorFieldInitializerImpl extends OCElementBase implements OCConstructorFieldInitializer {
  /**
   * The node constructor is the only thing declared here.
   */
  public OCConstructorFieldInitializerImpl(@NotNull ASTNode node) {
    super(node);
  }
}
