package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.symbols.OCClassSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class declaration named by its first identifier, whose symbol in its file's table is of the
 * class the subclass names.
 */
public abstract class OCClassDeclarationBaseImpl<T extends OCClassSymbol> extends OCNamedElementBase implements OCClassDeclaration {
  protected OCClassDeclarationBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * This must be the class of T or a subclass of it, because getSymbol casts the found symbol to T
   * unchecked.
   */
  protected abstract Class<? extends OCClassSymbol> getSymbolClass();

  @Nullable
  @SuppressWarnings("unchecked")
  public T getSymbol() {
    // This is null when the file's table holds no symbol of that class for this declaration.
    return (T)findSymbol(getSymbolClass());
  }
}
