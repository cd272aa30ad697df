package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCClassPredefinition;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCClassSymbol;
import org.jetbrains.annotations.NotNull;

/**
 * One name of a "@class A, B;" or "@protocol P;" forward declaration: its symbol is the interface
 * or protocol symbol without members that the file's table holds at the name.
 */
public class OCClassPredefinitionImpl extends OCClassDeclarationBaseImpl<OCClassSymbol> implements OCClassPredefinition {
  public OCClassPredefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected Class<? extends OCClassSymbol> getSymbolClass() {
    return OCClassSymbol.class;
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitOCElement(this);
  }
}
