package com.jetbrains.cidr.actions.generate;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithParent;
import com.jetbrains.objc.ui.OCOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a class action works on: the interface and the implementation of the class at the caret, the
 * element the action started from, and the option values the user chose.
 */
public class OCClassActionContext<M extends OCSymbolWithParent> {
  protected final OCClassSymbol myInterfaceSymbol;
  protected final OCImplementationSymbol myImplementationSymbol;
  private final PsiElement myContext;
  private final Map<OCOption, Object> myOptions = new HashMap<OCOption, Object>();

  public OCClassActionContext(OCClassSymbol classSymbol, PsiElement context) {
    // Started in an implementation, the action works on its interface when there is one.
    OCClassSymbol interfaceSymbol = classSymbol instanceof OCImplementationSymbol ? classSymbol.getInterface() : null;
    myInterfaceSymbol = interfaceSymbol != null ? interfaceSymbol : classSymbol;
    // This is the symbol itself when it is an implementation. Otherwise it is the class's
    // implementation, or null when there is no class.
    myImplementationSymbol = classSymbol instanceof OCImplementationSymbol ? (OCImplementationSymbol)classSymbol
                                                                           : classSymbol != null ? classSymbol.getImplementation() : null;
    myContext = context;
  }

  public boolean isValid() {
    // A null class symbol gives no interface, so the context is invalid.
    return myInterfaceSymbol != null;
  }

  public OCClassSymbol getInterfaceSymbol() {
    return myInterfaceSymbol;
  }

  public OCImplementationSymbol getImplementationSymbol() {
    return myImplementationSymbol;
  }

  /** The element the action started from. */
  public PsiElement getContext() {
    return myContext;
  }

  /**
   * Returns the same element as getContext.
   */
  public PsiElement getParent() {
    return myContext;
  }

  public Map<OCOption, Object> getOptions() {
    return myOptions;
  }

  /** The classes whose text the action changes: the interface and, when there is one, the implementation. */
  public List<OCClassSymbol> getSymbolsToModify() {
    List<OCClassSymbol> result = new ArrayList<OCClassSymbol>();
    result.add(myInterfaceSymbol);
    // The check skips an implementation that is also the interface symbol, so the same class is
    // never modified twice.
    if (myImplementationSymbol != null && myImplementationSymbol != myInterfaceSymbol) result.add(myImplementationSymbol);
    return result;
  }

  /**
   * Whether the class has a method of the selector, a class method or an instance method as asked:
   * the symbol (an interface or an implementation) or one of its categories.
   */
  public static boolean hasMethod(@Nullable OCClassSymbol symbol, @NotNull String selector, final boolean isStatic) {
    CommonProcessors.FindFirstProcessor<OCMethodSymbol> finder = new CommonProcessors.FindFirstProcessor<OCMethodSymbol>() {
      @Override
      protected boolean accept(OCMethodSymbol each) {
        // The lookup has already matched the selector. Only the class or instance kind is checked
        // here.
        return each.isStatic() == isStatic;
      }
    };
    // A null symbol finds nothing, so the result is false.
    if (symbol != null) symbol.processMembersInAllCategories(selector, OCMethodSymbol.class, finder);
    return finder.isFound();
  }

  protected Class getMemberSymbolClass() {
    return OCMemberSymbol.class;
  }

  @NotNull
  public Collection<M> getMemberCandidates() {
    CommonProcessors.CollectProcessor<M> collector = new CommonProcessors.CollectProcessor<M>();
    //noinspection unchecked
    myInterfaceSymbol.processMembers(getMemberSymbolClass(), (com.intellij.util.Processor)collector);
    return collector.getResults();
  }
}
