/*
 * Context for generating an initializer. Its candidates are instance variables, taken first from
 * the interface and then from the implementation, with duplicate names dropped and ivars that are
 * implicit with synthesize skipped. The extra data is a method symbol. The chosen signature and
 * parameter list are stored through setters and stay null until set.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.refactoring.changeSignature.OCParameterInfo;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCGenerateConstructorActionContext extends OCExtendedClassActionContext<OCInstanceVariableSymbol, OCMethodSymbol> {
  private String myMethodSignature;
  private List<OCParameterInfo> myParameters;

  public OCGenerateConstructorActionContext(OCClassSymbol interfaceSymbol, OCMethodSymbol data, PsiElement context) {
    super(interfaceSymbol, data, context);
  }

  /**
   * Valid only for an interface symbol that comes with a method symbol.
   */
  public boolean isValid() {
    return getInterfaceSymbol() instanceof OCInterfaceSymbol && getData() != null;
  }

  /**
   * Overridable, so a subclass can collect a different member kind with the same traversal.
   */
  protected Class getMemberSymbolClass() {
    return OCInstanceVariableSymbol.class;
  }

  @NotNull
  public Collection<OCInstanceVariableSymbol> getMemberCandidates() {
    // Shared across both passes, so if interface and implementation both have an ivar named "x",
    // only the interface one is kept.
    final Set<String> processedNames = new HashSet<String>();
    final CommonProcessors.CollectProcessor<OCInstanceVariableSymbol> collector =
      new CommonProcessors.CollectProcessor<OCInstanceVariableSymbol>() {
        @Override
        protected boolean accept(OCInstanceVariableSymbol ocInstanceVariableSymbol) {
          if (ocInstanceVariableSymbol.isClang4ImplicitIvarWithSynthesize()) {
            return false;
          }
          // Set.add returns false for a name already seen, which rejects the duplicate.
          return processedNames.add(ocInstanceVariableSymbol.getName());
        }
      };
    getInterfaceSymbol().processMembers(getMemberSymbolClass(), collector);

    final OCImplementationSymbol implementationSymbol = (OCImplementationSymbol)getImplementationSymbol();
    // A class with no implementation contributes only its interface ivars.
    if (implementationSymbol != null) {
      implementationSymbol.processMembers(getMemberSymbolClass(), collector);
    }
    final Collection<OCInstanceVariableSymbol> results = collector.getResults();
    assert results != null;
    return results;
  }

  public String getMethodSignature() {
    return myMethodSignature;
  }

  /**
   * Filled in by callers once the user has chosen a signature; this class never derives it.
   */
  public void setMethodSignature(String methodSignature) {
    myMethodSignature = methodSignature;
  }

  public List<OCParameterInfo> getParameters() {
    return myParameters;
  }

  public void setParameters(List<OCParameterInfo> parameters) {
    myParameters = parameters;
  }
}
