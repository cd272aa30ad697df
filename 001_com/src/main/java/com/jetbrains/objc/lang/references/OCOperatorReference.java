package com.jetbrains.objc.lang.references;

import com.intellij.psi.PsiReference;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

/**
 * The reference of a C++ expression whose operator a class overloads: it resolves to the operator
 * functions that apply.
 */
public interface OCOperatorReference extends PsiReference {
  /**
   * There are several symbols when more than one operator function applies.
   */
  List<OCSymbol> resolveToSymbols();
}
