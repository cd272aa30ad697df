package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

/**
 * The part of a declaration that names one variable, field, function or typedef with its
 * pointers, arrays and parameters.
 */
public interface OCDeclarator extends OCElement, OCSymbolDeclarator<OCSymbol> {
  /**
   * The expression after "=", as "1" in "int x = 1"; null without one.
   */
  @Nullable
  OCExpression getInitializer();

  /**
   * The declared name; null for an abstract declarator.
   */
  @Nullable
  String getName();
}
