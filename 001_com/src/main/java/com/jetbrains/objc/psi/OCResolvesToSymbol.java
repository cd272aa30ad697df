/*
 * Generic contract: resolve to a symbol of type T, or null.
 */
package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

public interface OCResolvesToSymbol<T extends OCSymbol> {
  @Nullable
  T resolveToSymbol();
}
