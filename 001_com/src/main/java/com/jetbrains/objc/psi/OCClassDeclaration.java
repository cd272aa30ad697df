package com.jetbrains.objc.psi;

/**
 * An @interface, @implementation or @protocol, or a @class forward declaration.
 */
public interface OCClassDeclaration extends OCElement {
  /**
   * The class's name.
   */
  String getName();

  /**
   * The class's symbol, or null when the symbol table has none for it.
   */
  @org.jetbrains.annotations.Nullable
  com.jetbrains.objc.symbols.OCClassSymbol getSymbol();
}
