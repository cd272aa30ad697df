package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCStructSymbol;

/**
 * A struct or C++ class definition: "struct Point { int x; int y; }".
 */
public interface OCStruct extends OCStructLike, OCSymbolDeclarator<OCStructSymbol> {
}
