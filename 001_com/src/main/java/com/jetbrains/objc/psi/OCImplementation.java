/*
 * PSI for an Objective-C @implementation block, whose getSymbol lookup may return null.
 */
package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCImplementationSymbol;

/**
 * "@implementation Name ... @end".
 */
public interface OCImplementation extends OCClassDeclaration {
  @org.jetbrains.annotations.Nullable
  OCImplementationSymbol getSymbol();
}
