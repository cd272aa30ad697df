package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

/**
 * An element with a body of code: a function or method definition, a block or a lambda. Symbols
 * declared in it are local to it.
 */
public interface OCCallable extends OCElement {
  /**
   * The symbol of the function or method; null for a block or lambda.
   */
  @Nullable
  OCSymbol getSymbol();
}
