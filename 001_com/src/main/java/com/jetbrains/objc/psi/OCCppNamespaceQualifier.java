package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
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

  /** The first member of the name that the namespace or class it stands for declares. */
  @Nullable
  default OCSymbol findMember(String name) {
    CommonProcessors.FindFirstProcessor<OCSymbol> first = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    for (OCSymbol parent : resolveToSymbols(false)) {
      if (parent instanceof OCNamespaceSymbol) ((OCNamespaceSymbol)parent).processMembers(name, first);
      else if (parent instanceof OCStructSymbol) ((OCStructSymbol)parent).processMembers(name, first);
      if (first.isFound()) break;
    }
    return first.getFoundValue();
  }
}
