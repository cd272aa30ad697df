/*
 * Marks a struct or C++ class definition as a STRUCT symbol kind and sends it to the visitor's
 * struct callback. Naming and members come from the base class.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCStruct;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;

/**
 * A struct or C++ class definition.
 */
public class OCStructImpl extends OCStructLikeImpl implements OCStruct {
  public OCStructImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitStruct(this);
  }

  /**
   * C++ classes report STRUCT too, since no separate kind is returned here.
   */
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.STRUCT;
  }
}
