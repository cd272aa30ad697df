/*
 * PSI element that may declare a symbol of type T; getSymbol can return null.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

public interface OCSymbolDeclarator<T extends OCSymbol> extends PsiElement {
  @Nullable
  T getSymbol();
}
