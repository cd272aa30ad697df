package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A namespace qualifier that may itself be qualified by an outer qualifier.
 */
public interface OCCppNamespaceQualifier extends OCElement, OCNamespaceQualifierOwner, PsiNameIdentifierOwner {
  @NotNull
  List<OCSymbol> resolveToSymbols(boolean allowPredeclaration);

  @Nullable
  OCSymbol getPredeclarationInParent(OCSymbolWithQualifiedName symbol);
}
