/*
 * PSI node for an @implementation. Its symbol comes from the containing file's symbol table, and
 * its references come from the base class's category class reference helper.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCImplementationSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class implementation.
 */
public class OCImplementationImpl extends OCNamedElementBase implements OCImplementation {
  public OCImplementationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitImplementation(this);
  }

  @Nullable
  public OCImplementationSymbol getSymbol() {
    // Null when the file's symbol table holds no implementation symbol for this element.
    return findSymbol(OCImplementationSymbol.class);
  }

  /** A category's or class extension's class name refers to the class's interface. */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // The symbol may be null; the helper is given it as found.
    return getCategoryClassReferences(getSymbol());
  }
}
