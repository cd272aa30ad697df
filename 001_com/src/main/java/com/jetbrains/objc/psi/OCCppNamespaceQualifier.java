/*
 * Declares a C++ qualifier that resolves to symbols and finds named members inside them.
 * findMember walks the resolved namespace and struct symbols in order, lets a member whose type
 * matches win, and otherwise falls back to the first member of that name seen in any of them.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCCppNamespaceQualifier extends OCElement, OCNamespaceQualifierOwner, PsiNameIdentifierOwner {
  @NotNull
  List<OCSymbol> resolveToSymbols(boolean allowPredeclaration);

  @Nullable
  OCSymbol getPredeclarationInParent(OCSymbolWithQualifiedName symbol);

  /** The first member of the name that the namespace or class it stands for declares. */
  @Nullable
  default OCSymbol findMember(String name) {
    return findMember(name, null);
  }

  /** The same, of the type when a member of the name has it (of overloaded functions, the one of its parameters). */
  @Nullable
  default OCSymbol findMember(String name, @Nullable final OCType type) {
    // Keeps the first member of the name seen, of any type, as the fallback result.
    CommonProcessors.FindFirstProcessor<OCSymbol> first = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    CommonProcessors.FindFirstProcessor<OCSymbol> typed = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol member) {
        // FindFirstProcessor stops at the first member that accept returns true for, so first must
        // be fed here to keep a fallback even when no member matches the type.
        if (!first.isFound()) first.process(member);
        // A null type never matches, so then only first can be found. Example: with members f(int)
        // and f(double) and type f(double), typed finds f(double); with type f(char) neither
        // matches and first's f(int) is returned.
        return type instanceof OCFunctionType ? ((OCFunctionType)type).hasSameParameters(member.getType(), getContainingFile(), member.getContainingOCFile())
                                               : type != null && member.getType() != null && member.getType().equalsAfterResolving(type, null);
      }
    };
    for (OCSymbol parent : resolveToSymbols(false)) {
      if (parent instanceof OCNamespaceSymbol) ((OCNamespaceSymbol)parent).processMembers(name, typed);
      else if (parent instanceof OCStructSymbol) ((OCStructSymbol)parent).processMembers(name, typed);
      // Without a type, the first parent that holds the name ends the search; with a type, later
      // parents are still searched for a match.
      if (typed.isFound() || type == null && first.isFound()) break;
    }
    return typed.isFound() ? typed.getFoundValue() : first.getFoundValue();
  }
}
