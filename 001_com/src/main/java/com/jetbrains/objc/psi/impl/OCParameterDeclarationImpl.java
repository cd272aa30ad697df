package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCParameterDeclaration;
import org.jetbrains.annotations.NotNull;

/**
 * One parameter of a parameter list, as "int count".
 */
public class OCParameterDeclarationImpl extends OCDeclarationImpl implements OCParameterDeclaration {
  /**
   * All behaviour comes from OCDeclarationImpl; this class gives parameters their own PSI
   * interface.
   */
  public OCParameterDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }
}
