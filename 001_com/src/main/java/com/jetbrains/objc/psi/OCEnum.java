package com.jetbrains.objc.psi;

import com.intellij.util.Processor;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

/**
 * An enum definition: "enum Color { Red, Green = 5, Blue }".
 */
public interface OCEnum extends OCStructLike {
  OCSymbolKind getKind();

  /**
   * Passes the enum's constants, in order, to the processor until it returns false.
   */
  void processEnumConsts(Processor<OCSymbol> processor);

  /**
   * The declarations of the enum's constants, in order.
   */
  default java.util.List<OCDeclaration> getFields() {
    java.util.List<OCDeclaration> result = new java.util.ArrayList<OCDeclaration>();
    // Only direct children are collected; declarations nested deeper are skipped.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCDeclaration) result.add((OCDeclaration)child);
    }
    return result;
  }
}
