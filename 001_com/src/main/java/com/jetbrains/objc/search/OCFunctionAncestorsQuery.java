package com.jetbrains.objc.search;

import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The functions a C++ member function overrides: the members of the same name, parameters and constness in
 * the base classes of its class (each type named where its class is declared, a typedef as the type it names), nearest first; with
 * virtualOnly, only those declared virtual.
 */
public class OCFunctionAncestorsQuery implements Query<OCFunctionSymbol> {
  private final OCFunctionSymbol myFunction;
  private final boolean myVirtualOnly;

  private OCFunctionAncestorsQuery(@NotNull OCFunctionSymbol function, boolean virtualOnly) {
    myFunction = function;
    myVirtualOnly = virtualOnly;
  }

  /** The overridden functions; with includeNonVirtual false, only the virtual ones. */
  public static OCFunctionAncestorsQuery getVirtualAncestorsQuery(@NotNull OCFunctionSymbol function, boolean includeNonVirtual) {
    // The flag is inverted: the argument says what to include, the field what to restrict to.
    return new OCFunctionAncestorsQuery(function, !includeNonVirtual);
  }

  /** Whether the function is virtual: declared so, or overriding a virtual function of a base class. */
  public static boolean isVirtual(@NotNull OCFunctionSymbol function) {
    // Any virtual function found above makes this one virtual, even without the keyword.
    return function.isVirtual() || getVirtualAncestorsQuery(function, false).findFirst() != null;
  }

  public boolean forEach(Processor<OCFunctionSymbol> consumer) {
    OCSymbolWithQualifiedName parent = myFunction.getParent();
    // A function outside a struct has no bases: nothing is reported and the result is true.
    return !(parent instanceof OCStructSymbol) || processBases((OCStructSymbol)parent, consumer, new HashSet<OCStructSymbol>());
  }

  private boolean processBases(OCStructSymbol struct, Processor<OCFunctionSymbol> consumer, Set<OCStructSymbol> visited) {
    // Each struct is walked once, so a walk that reaches a base by two paths, or meets a loop of
    // bases, still ends.
    if (!visited.add(struct)) return true;
    for (OCType base : struct.getBaseCppClasses()) {
      // Each base is resolved in the file of the struct that names it.
      OCType resolved = base.resolve(struct.getContainingOCFile());
      if (!(resolved instanceof OCStructType) || ((OCStructType)resolved).getSymbol() == null) continue;
      OCStructSymbol baseStruct = ((OCStructType)resolved).getSymbol();
      if (baseStruct.getMembers() != null) {
        for (OCSymbol member : baseStruct.getMembers().get(myFunction.getName())) {
          if (member instanceof OCFunctionSymbol && (!myVirtualOnly || ((OCFunctionSymbol)member).isVirtual())
              && myFunction.getType().hasSameParameters(member.getType(), myFunction.getContainingOCFile(), member.getContainingOCFile())
              && !consumer.process((OCFunctionSymbol)member)) {
            return false;
          }
        }
      }
      // The walk is depth first: a base's own members, then its bases, then the next base; false
      // from the consumer ends the whole walk.
      if (!processBases(baseStruct, consumer, visited)) return false;
    }
    return true;
  }
}
