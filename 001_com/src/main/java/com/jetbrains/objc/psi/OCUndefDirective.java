/*
 * Named element that declares an OCUndefMacroSymbol through the getSymbol method it inherits.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNamedElement;
import com.jetbrains.objc.symbols.OCUndefMacroSymbol;

public interface OCUndefDirective extends PsiNamedElement, OCElement, OCSymbolDeclarator<OCUndefMacroSymbol> {

}
