/*
 * Joins the platform's PsiReference with resolution to a symbol of type T.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiReference;
import com.jetbrains.objc.symbols.OCSymbol;

public interface OCReference<T extends OCSymbol> extends PsiReference, OCResolvesToSymbol<T> {
}
