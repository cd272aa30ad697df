package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCSymbol;

/**
 * The part of a declaration that names one variable, field, function or typedef with its
 * pointers, arrays and parameters.
 */
public interface OCDeclarator extends OCElement, OCSymbolDeclarator<OCSymbol> {
}
