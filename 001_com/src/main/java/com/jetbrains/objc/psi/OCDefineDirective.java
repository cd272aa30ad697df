package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.objc.symbols.OCMacroSymbol;

/**
 * Represents #define [macroName] [?(][macroArguments,...][)?][expansion].
 * No macro args means object-like macro.
 */
public interface OCDefineDirective extends PsiNamedElement, PsiNameIdentifierOwner, OCElement, OCSymbolDeclarator<OCMacroSymbol> {
  /**
   * Returns the parameter list of a function-like macro.
   */
  OCMacroParameterList getMacroParameters();

}
