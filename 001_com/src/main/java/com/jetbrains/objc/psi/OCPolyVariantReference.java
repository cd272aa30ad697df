package com.jetbrains.objc.psi;

import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

/**
 * A reference that may resolve to several symbols, as a selector to the methods of that name.
 */
public interface OCPolyVariantReference<T extends OCSymbol> extends PsiPolyVariantReference {
  List<T> resolveToSymbols();
}
