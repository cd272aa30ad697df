/*
 * Collects property candidates for synthesis on an Objective-C object type. The context counts as
 * valid only when the type, its interface and an implementation symbol are all present.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class OCSynthesizePropertiesActionContext extends OCExtendedClassActionContext<OCPropertySymbol, OCObjectType> {
  public OCSynthesizePropertiesActionContext(OCClassSymbol symbol, OCObjectType data, PsiElement contextElement) {
    super(symbol, data, contextElement);
  }

  @Override
  public boolean isValid() {
    final OCObjectType data = getData();
    // The order of the tests means getInterface() is only called on a non-null type.
    return data != null &&
           data.getInterface() != null &&
           getImplementationSymbol() != null;
  }

  @Override
  protected Class<OCPropertySymbol> getMemberSymbolClass() {
    return OCPropertySymbol.class;
  }

  @Override
  @NotNull
  public Collection<OCPropertySymbol> getMemberCandidates() {
    final OCObjectType type = getData();

    // Names already accepted, so when a protocol redeclares a class property, the one visited
    // first wins.
    final Set<String> names = new HashSet<String>();

    // Keep properties declared in the class itself or in its protocols, one per name
    final CommonProcessors.CollectProcessor<OCPropertySymbol> processor = new CommonProcessors.CollectProcessor<OCPropertySymbol>() {
      @Override
      protected boolean accept(OCPropertySymbol symbol) {
        // Because of the short-circuit, a name is recorded only after the owner test passes, so a
        // property from another owner never blocks a same-named candidate.
        return (symbol.getParent().getName().equals(type.getClassName()) ||
                symbol.getParent() instanceof OCProtocolSymbol) && names.add(symbol.getName());
      }
    };

    // The traversal order decides which duplicate survives.
    type.processMembers(null, OCPropertySymbol.class, processor, true, false);
    return processor.getResults();
  }
}
