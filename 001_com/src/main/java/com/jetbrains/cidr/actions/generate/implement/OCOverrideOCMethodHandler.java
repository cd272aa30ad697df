/*
 * Lists the Objective-C methods of a class's superclass hierarchy that it may override, and writes
 * their overriding text. The context built from a class declaration gathers candidates through the
 * superclass type, and generateMethodText renders each chosen method with overridingMethodText.
 */
package com.jetbrains.cidr.actions.generate.implement;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.impl.OCCallableUtil;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCOverrideOCMethodHandler extends OCOverrideImplementMethodsHandlerBase {

  @NotNull
  @Override
  protected OCOverrideImplementActionContext evaluateActionContext(OCSymbolDeclarator<OCClassSymbol> classDeclaration) {
    final OCClassSymbol classSymbol = classDeclaration.getSymbol();
    return new OCOverrideImplementActionContext(classSymbol, ((OCClassDeclaration)classDeclaration).getType(true), classDeclaration) {
      @NotNull
      @Override
      public Collection<OCMethodSymbol> getMemberCandidates() {
        // Keeps only the first method seen for each name, so an override lower in the hierarchy
        // hides its base method and selectors are never listed twice; a method the class's
        // implementation (or a category's) defines already is overridden already.
        final Set<String> visitedNames = new HashSet<String>();
        final CommonProcessors.CollectProcessor<OCMethodSymbol> processor = new CommonProcessors.CollectProcessor<OCMethodSymbol>() {
          @Override
          protected boolean accept(OCMethodSymbol o) {
            // The order matters: a name is recorded only for a method not yet implemented. Names
            // are keyed without the static flag, so a class method and an instance method sharing
            // a selector yield one candidate.
            return !hasMethod(getImplementationSymbol(), o.getName(), o.isStatic()) && visitedNames.add(o.getName());
          }
        };
        OCObjectType superType = getData().getSuperType();
        // With no superclass, or one whose class cannot be resolved, the candidate list is empty.
        if (superType != null && superType.getClassSymbol() != null) {
          superType.processMembers(null, OCMethodSymbol.class, processor, true, false);
        }
        return processor.getResults();
      }
    };
  }

  @Override
  protected String getChooserTitle() {
    return "Choose Methods to Override";
  }

  @Override
  protected String generateMethodText(OCMethodSymbol baseMethod, PsiElement context) {
    return OCCallableUtil.overridingMethodText(baseMethod, false, context);
  }
}
