package com.jetbrains.objc.symbols;

import java.util.List;

/**
 * A C++ template: a class or function declared with template parameters.
 */
public interface OCTemplateSymbol {
  List<OCTypeParameterSymbol> getTemplateParameters();
}
