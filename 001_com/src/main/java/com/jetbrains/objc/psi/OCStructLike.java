package com.jetbrains.objc.psi;

/**
 * A struct, union, enum or C++ class declaration.
 */
public interface OCStructLike extends OCElement {
  @org.jetbrains.annotations.Nullable
  com.jetbrains.objc.symbols.OCStructSymbol getSymbol();

  /**
   * The tag, e.g. "point" of "struct point {...}"; null for an unnamed one.
   */
  String getTypeName();

  /** True where the struct is declared with its body, false where it is only named, as in "struct point p;". */
  boolean isDeclaration();
}
