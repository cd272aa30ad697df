package com.jetbrains.objc.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration: a type and its declarators, e.g. "int _count, _x;".
 */
public interface OCDeclaration extends OCElement {
  @NotNull
  List<OCDeclarator> getDeclarators();
}
