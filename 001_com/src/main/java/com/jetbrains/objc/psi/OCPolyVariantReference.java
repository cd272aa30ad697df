package com.jetbrains.objc.psi;

import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.objc.symbols.OCSymbol;

/**
 * A reference that may resolve to several symbols, as a selector to the methods of that name.
 */
public interface OCPolyVariantReference<T extends OCSymbol> extends OCReference<T>, PsiPolyVariantReference {

  /**
   * The symbols the reference stands for.
   */
  java.util.List<T> resolveToSymbols();
}
