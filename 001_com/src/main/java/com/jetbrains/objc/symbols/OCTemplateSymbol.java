package com.jetbrains.objc.symbols;

import java.util.List;

/**
 * A symbol that may be a C++ template: a class, a function or a variable with its template
 * parameters.
 */
public interface OCTemplateSymbol {
  List<OCTypeParameterSymbol> getTemplateParameters();

  boolean isTemplateSymbol();
}
