/*
 * References from Interface Builder connections, namely outlets and actions, to Objective-C
 * members. Resolution takes two steps: whereToSearchMember names the owning class, getClassSymbol
 * finds that class, and the class type's members are searched for getSymbolName restricted to the
 * kinds in getResolveImage. multiResolve does not use the class and returns every top-level or
 * member symbol with that name. isReferenceTo uses the precise result when there is one and the
 * name-only set otherwise.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class IBConnectionReference extends IBReference implements PsiPolyVariantReference {

  /**
   * Outlets may be properties or instance variables; subclasses pick one of these shared lists as
   * their resolve image.
   */
  protected static final ArrayList<Class<? extends OCSymbol>> OUTLET_RESOLVE_IMAGE = new ArrayList<Class<? extends OCSymbol>>();

  static {
    OUTLET_RESOLVE_IMAGE.add(OCPropertySymbol.class);
    OUTLET_RESOLVE_IMAGE.add(OCInstanceVariableSymbol.class);
  }

  protected static final ArrayList<Class<? extends OCSymbol>> ACTION_RESOLVE_IMAGE = new ArrayList<Class<? extends OCSymbol>>();

  static {
    ACTION_RESOLVE_IMAGE.add(OCMethodSymbol.class);
  }

  public IBConnectionReference(PsiElement element) {
    super(element);
  }

  /**
   * Null when no class name is found, when the class does not resolve, or when it has no matching
   * member.
   */
  @Nullable
  public OCSymbol resolveToSymbol() {
    final String className = whereToSearchMember();
    OCClassSymbol classSymbol = getClassSymbol(className);
    return classSymbol != null ? resolveToClassMemberSymbol(classSymbol) : null;
  }

  @NotNull
  private Collection<OCSymbol> resolveToMemberSymbols() {
    final CommonProcessors.CollectProcessor<OCSymbol> collectProcessor = new CommonProcessors.CollectProcessor<OCSymbol>();
    FileSymbolTable.processTopLevelAndMemberSymbols(getElement().getProject(), collectProcessor, getSymbolName());
    final Collection<OCSymbol> results = collectProcessor.getResults();
    return results;
  }

  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    final Collection<OCSymbol> symbols = resolveToMemberSymbols();
    final List<ResolveResult> list = new ArrayList<ResolveResult>();
    for (OCSymbol symbol: symbols) {
      final PsiElement psiElement = symbolToPsi(symbol);
      if (psiElement != null) {
        list.add(new PsiElementResolveResult(psiElement));
      }
    }
    return list.toArray(new ResolveResult[list.size()]);
  }

  @Nullable
  private OCSymbol resolveToClassMemberSymbol(OCClassSymbol classSymbol) {
    List<Class<? extends OCSymbol>> resolveImage = getResolveImage();
    for (Class<? extends OCSymbol> aClass : resolveImage) {
      final Class<? extends OCMemberSymbol> casted = aClass.asSubclass(OCMemberSymbol.class);
      if (casted != null) {
        OCMemberSymbol ocMemberSymbol = resolveToSymbol(casted, classSymbol);
        if (ocMemberSymbol != null) {
          return ocMemberSymbol;
        }
      }
    }
    return null;
  }

  @Nullable
  private <T extends OCMemberSymbol> T resolveToSymbol(Class<T> symbolClass, OCClassSymbol classSymbolRef) {
    if (classSymbolRef != null) {
      OCType resolve = classSymbolRef.getType().resolve(classSymbolRef.getContainingOCFile());
      if (resolve instanceof OCObjectType) {
        final Ref<T> result = new Ref<T>();
        ((OCObjectType)resolve).processMembers(getSymbolName(), symbolClass, new Processor<T>() {
          public boolean process(final T memberSymbol) {
            result.set(memberSymbol);
            return true;
          }
        });
        return result.get();
      }
    }
    return null;
  }

  @Nullable
  private OCClassSymbol getClassSymbol(String className) {
    final Ref<OCClassSymbol> classSymbolRef = new Ref<OCClassSymbol>();
    FileSymbolTable.processTopLevelSymbols(getElement().getProject(), new Processor<OCSymbol>() {
      public boolean process(OCSymbol ocSymbol) {
        if (ocSymbol instanceof OCClassSymbol) {
          if (!ocSymbol.isPredefinition()) {
            // the outlets and actions are declared in the interface: an implementation found first does not end the search
            if (classSymbolRef.isNull() || !(ocSymbol instanceof OCImplementationSymbol)) classSymbolRef.set((OCClassSymbol)ocSymbol);
            // Returning false, which happens for a non-implementation symbol, ends the scan.
            return ocSymbol instanceof OCImplementationSymbol;
          }
        }
        return true;
      }
    }, className);
    return classSymbolRef.get();
  }

  /**
   * Only Objective-C declarators can match. When the class-based resolution fails, any same-named
   * member counts, so a reference can match members of unrelated classes.
   */
  public boolean isReferenceTo(PsiElement element) {
    if (!(element instanceof OCSymbolDeclarator)) return false;
    final OCSymbol symbol = ((OCSymbolDeclarator)element).getSymbol();
    OCSymbol thisSymbol = resolveToSymbol();
    if (thisSymbol != null) {
      return equals(symbol, thisSymbol);
    } else {
      final Collection<OCSymbol> symbols = resolveToMemberSymbols();
      for (OCSymbol ocSymbol: symbols) {
        if (equals(ocSymbol, symbol)) return true;
      }
      return false;
    }
  }

  private boolean equals(OCSymbol symbol, OCSymbol thisSymbol) {
    // Also matches when the element is the symbol associated with the resolved one.
    return thisSymbol != null && (Comparing.equal(thisSymbol, symbol) || Comparing.equal(thisSymbol.getAssociatedSymbol(), symbol));
  }

  /**
   * Returns the name of the Objective-C class whose members the connection refers to, or null if
   * it cannot be found.
   */
  @Nullable
  protected abstract String whereToSearchMember();
}
