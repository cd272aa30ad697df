/*
 * Supplies a visitor that flags Objective-C properties as unused by handing each property symbol
 * to the inherited checkSymbolUsed check, either while walking a property in the tree or when
 * batch mode passes in a symbol with its scope.
 */
package com.jetbrains.objc.inspections;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;

public class OCUnusedPropertyInspection extends OCUnusedCodeInspection {
  @Override
  @NotNull
  public UnusedVisitor buildVisitor() {
    UnusedVisitor visitor = new UnusedVisitor() {

      @Override
      public void visitProperty(OCProperty property) {
        OCDeclaration declaration = property.getDeclaration_2();
        // A property with no declaration is skipped, so nothing is reported for it.
        if (declaration == null) return;
        // Each declarator is checked on its own, so one declaration naming several properties can
        // report each separately.
        for (OCDeclarator decl: declaration.getDeclarators()) {
          checkSymbolUsed(decl, decl.getSymbol());
        }
      }

      @Override
      public void checkFromBatchMode(@NotNull OCSymbol symbol, @NotNull PsiElement scope) {
        // Batch mode passes symbols of any kind, and only PROPERTY symbols are checked here.
        if (symbol.getKind() == OCSymbolKind.PROPERTY) {
          checkSymbolUsed(scope, symbol);
        }
      }
    };
    return visitor;
  }
}
