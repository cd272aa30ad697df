package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.Nullable;

/**
 * A struct, union, enum or C++ class declaration.
 */
public interface OCStructLike extends OCElement, PsiNameIdentifierOwner {
  /**
   * The tag, e.g. "point" of "struct point {...}"; null for an unnamed one.
   */
  String getTypeName();

  /** True where the struct is declared with its body, false where it is only named, as in "struct point p;". */
  boolean isDeclaration();

  /** STRUCT, UNION or ENUM (a C++ class is a struct). */
  OCSymbolKind getKind();

  /**
   * The struct's symbol; nullable, so callers must handle a struct that has no symbol.
   */
  @Nullable
  OCStructSymbol getSymbol();

  /** Where the members begin: after the opening brace (the end of the declaration when it has none). */
  int getMembersStartOffset();
}
