package com.jetbrains.objc.psi;

import java.util.List;

/**
 * "(int a, char *b)": the parameters of a function declarator, a lambda or a catch clause.
 */
public interface OCParameterList extends OCElement {
  /**
   * The declarator of each parameter, in order.
   */
  List<OCDeclarator> getParameters();
}
