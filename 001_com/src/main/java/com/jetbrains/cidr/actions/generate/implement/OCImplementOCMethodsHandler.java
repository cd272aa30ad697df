package com.jetbrains.cidr.actions.generate.implement;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.impl.OCCallableUtil;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Offers the methods that the class's interface and its protocols declare and its implementation
 * does not define yet.
 */
public class OCImplementOCMethodsHandler extends OCOverrideImplementMethodsHandlerBase {
  @NotNull
  @Override
  protected OCOverrideImplementActionContext evaluateActionContext(OCSymbolDeclarator<OCClassSymbol> classDeclaration) {
    final OCClassSymbol classSymbol = classDeclaration.getSymbol();
    return new OCOverrideImplementActionContext(classSymbol, ((OCClassDeclaration)classDeclaration).getType(true), classDeclaration) {
      @Override
      public boolean isValid() {
        // Definitions are written into the implementation, so a class without one has nothing to
        // offer.
        return super.isValid() && getImplementationSymbol() != null;
      }

      @NotNull
      @Override
      public Collection<OCMethodSymbol> getMemberCandidates() {
        final OCClassSymbol interfaceSymbol = getInterfaceSymbol();
        // A selector declared both in the interface and in one of its protocols is listed once.
        final Set<String> visited = new HashSet<String>();
        // Only methods whose parent is a protocol or this very class are kept, so superclass
        // methods are not offered here. Property accessors are skipped, and so is any selector
        // already defined with the same + or - kind.
        final CommonProcessors.CollectProcessor<OCMethodSymbol> processor = new CommonProcessors.CollectProcessor<OCMethodSymbol>() {
          @Override
          protected boolean accept(OCMethodSymbol method) {
            // Accessors of properties are left to @synthesize.
            return (method.getParent() instanceof OCProtocolSymbol || method.getParent().isSameClass(interfaceSymbol)) &&
                   method.getGeneratedFromProperty() == null &&
                   // in the class's implementation or in one of its categories'
                   !hasMethod(getImplementationSymbol(), method.getName(), method.isStatic()) &&
                   visited.add((method.isStatic() ? "+" : "-") + method.getName());
          }
        };
        // Every member of the class's data is walked, with the processor deciding what to keep.
        getData().processMembers(null, OCMethodSymbol.class, processor, false, true);
        return processor.getResults();
      }
    };
  }

  @Override
  protected String getChooserTitle() {
    return "Choose Methods to Implement";
  }

  @Override
  protected String generateMethodText(OCMethodSymbol baseMethod, PsiElement context) {
    return OCCallableUtil.overridingMethodText(baseMethod, true, context);
  }
}
