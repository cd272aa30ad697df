/*
 * Context for generating properties from the instance variables of an Objective-C class. The
 * superclass keeps the class symbol, an object type and a PSI element. The context counts as valid
 * only when that type is present and resolves to an interface.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

class OCGeneratePropertiesActionContext extends OCExtendedClassActionContext<OCInstanceVariableSymbol, OCObjectType> {
    public OCGeneratePropertiesActionContext(OCClassSymbol interfaceSymbol, OCObjectType data, PsiElement element) {
        super(interfaceSymbol, data, element);
    }

    public boolean isValid() {
        OCObjectType type = getData();
        return type != null && type.getInterface() != null;
    }

    protected Class getMemberSymbolClass() {
        return OCInstanceVariableSymbol.class;
    }

    @NotNull
    public Collection<OCInstanceVariableSymbol> getMemberCandidates() {
        CommonProcessors.CollectProcessor<OCInstanceVariableSymbol> collector = new CommonProcessors.CollectProcessor<OCInstanceVariableSymbol>();
        // Collects every instance variable the class symbol reports across all its categories,
        // with no filtering here, so the result may be empty.
        myInterfaceSymbol.processMembersInAllCategories(null, OCInstanceVariableSymbol.class, collector, false);
        return collector.getResults();
    }
}
