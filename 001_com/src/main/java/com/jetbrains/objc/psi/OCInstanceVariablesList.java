package com.jetbrains.objc.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The braced instance variables of a class: "{ int _count; }".
 */
public interface OCInstanceVariablesList extends OCElement {
  /**
   * Never null, so an empty "{}" gives an empty list.
   */
  @NotNull
  List<OCDeclaration> getDeclarations();
}
