package com.jetbrains.objc.psi;

import java.util.List;

/**
 * "template <typename T, int N>": its non-type parameters are declarations, its type parameters
 * type parameter declarations.
 */
public interface OCTemplateParameterList extends OCElement {
  List<OCDeclaration> getParameterDeclarations();

  /**
   * Type parameters are kept apart from non-type ones, so a mixed list fills both.
   */
  List<OCTypeParameterDeclaration> getTypeParameterDeclarations();
}
