/*
 * Flags unused instance variables. The visitor checks every declarator of each instance-variable
 * list, and checkFromBatchMode filters the symbols that arrive from batch analysis.
 */
package com.jetbrains.objc.inspections;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCInstanceVariablesList;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

public class OCUnusedInstanceVariableInspection extends OCUnusedCodeInspection {
  @NotNull
  @Override
  public UnusedVisitor buildVisitor() {
    UnusedVisitor visitor = new UnusedVisitor() {
      @Override
      public void visitInstanceVariableList(OCInstanceVariablesList list) {
        for (OCDeclaration declaration : list.getDeclarations()) {
          for (OCDeclarator declarator : declaration.getDeclarators()) {
            // Each declarator is checked separately, so a declaration like "int a, b;" yields two
            // checks.
            checkSymbolUsed(declarator, declarator.getSymbol());
          }
        }
      }

      @Override
      public void checkFromBatchMode(@NotNull OCSymbol symbol, @NotNull PsiElement declarator) {
        // A batch symbol is checked only if it is an instance-variable symbol whose parent is an
        // interface symbol, or one with no associated symbol. All other symbols are ignored.
        if (symbol instanceof OCInstanceVariableSymbol &&
            (((OCInstanceVariableSymbol)symbol).getParent() instanceof OCInterfaceSymbol ||
             symbol.getAssociatedSymbol() == null)) {
          checkSymbolUsed(declarator, symbol);
        }
      }
    };

    return visitor;
  }
}
