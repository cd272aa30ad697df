package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCTypeParameterSymbol;
import org.jetbrains.annotations.Nullable;

/**
 * "typename T" in a template parameter list.
 */
public interface OCTypeParameterDeclaration extends OCElement {
  String getName();

  /**
   * The parameter's symbol; nullable, so callers must check it before use.
   */
  @Nullable
  OCTypeParameterSymbol getLocalSymbol();
}
