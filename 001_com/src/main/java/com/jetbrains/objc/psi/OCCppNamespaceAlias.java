/*
 * Declares no members; it joins a name identifier owner with a symbol declarator.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface OCCppNamespaceAlias extends PsiNameIdentifierOwner, OCSymbolDeclarator {
}
