package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCInterfaceSymbol;

/**
 * "@interface Name : Super ... @end", a class or category interface.
 */
public interface OCInterface extends OCClassDeclaration {
  /**
   * The interface's symbol; nullable, so callers must check it before use.
   */
  @org.jetbrains.annotations.Nullable
  OCInterfaceSymbol getSymbol();
}
