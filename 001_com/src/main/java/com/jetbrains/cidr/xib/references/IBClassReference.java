/*
 * Reference from Interface Builder XML to an Objective-C class, found by name. Subclasses supply
 * the class name; resolveToSymbol scans the project's top-level symbols for it and stops at the
 * first usable match.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;

public abstract class IBClassReference extends IBReference {

  public IBClassReference(PsiElement element) {
    super(element);
  }

  /**
   * Example: for "MyView", a predefinition or a category symbol named "MyView" is skipped, and the
   * first remaining class symbol ends the scan; null is returned when there is none.
   */
  public OCClassSymbol resolveToSymbol() {
    final String className = getClassName();
    final Ref<OCClassSymbol> resolution = new Ref<OCClassSymbol>();
    FileSymbolTable.processTopLevelSymbols(getElement().getProject(), new Processor<OCSymbol>() {
      public boolean process(OCSymbol ocSymbol) {
        if (ocSymbol instanceof OCClassSymbol) {
          if (ocSymbol.getName().equals(className) && !ocSymbol.isPredefinition()) {
            if (((OCClassSymbol)ocSymbol).getCategoryName() == null) {
              resolution.set((OCClassSymbol)ocSymbol);
              // Returning false stops processTopLevelSymbols after this match.
              return false;
            }
          }
        }
        return true;
      }
    }, className);
    return resolution.get();
  }

  protected abstract String getClassName();

  /**
   * A new single-element list is built on each call, so callers may change it.
   */
  public List<Class<? extends OCSymbol>> getResolveImage() {
    final ArrayList<Class<? extends OCSymbol>> classes = new ArrayList<Class<? extends OCSymbol>>();
    classes.add(OCClassSymbol.class);
    return classes;
  }
}
