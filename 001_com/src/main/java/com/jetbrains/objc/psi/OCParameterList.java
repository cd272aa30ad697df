package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;

/** The parameter list of a function, block or lambda. */
public interface OCParameterList extends OCElement {
  @NotNull java.util.List<OCParameterDeclaration> getParameterDeclarations();

  /** The declarators of the parameters, in their order. */
  @NotNull
  default java.util.List<OCDeclarator> getParameters() {
    java.util.List<OCDeclarator> result = new java.util.ArrayList<OCDeclarator>();
    for (OCParameterDeclaration declaration : getParameterDeclarations()) {
      // Declarations without a declarator are skipped, so the list can be shorter than
      // getParameterDeclarations().
      if (declaration.getDeclarator() != null) result.add(declaration.getDeclarator());
    }
    return result;
  }
}
