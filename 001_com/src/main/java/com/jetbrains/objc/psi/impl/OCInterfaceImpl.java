/*
 * Wraps an interface declaration node and dispatches visitors to visitInterface. The symbol found
 * for this element in its file's table decides whether its name gets a reference to a class
 * interface.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class or category interface.
 */
public class OCInterfaceImpl extends OCNamedElementBase implements OCInterface {
  public OCInterfaceImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitInterface(this);
  }

  @Nullable
  public OCInterfaceSymbol getSymbol() {
    return findSymbol(OCInterfaceSymbol.class);
  }

  /** A category's or class extension's class name refers to the class's interface. */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // A null symbol, or one without a category name, keeps the inherited references.
    return getCategoryClassReferences(getSymbol());
  }
}
