package com.jetbrains.objc.inspections;

import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;

/**
 * Global variables and function declarations (not operators) whose name occurs nowhere else in the project.
 */
public class OCUnusedGlobalDeclarationInspection extends OCUnusedCodeInspection {
  @NotNull
  @Override
  public UnusedVisitor buildVisitor() {
    return new UnusedVisitor() {
      @Override
      public void visitDeclarator(OCDeclarator declarator) {
        // Only global variables and function predeclarations are checked here; every other kind
        // passes unreported.
        OCSymbol symbol = declarator.getSymbol();
        // an operator's uses are its sign, not its name
        if (symbol != null && (symbol.getKind() == OCSymbolKind.GLOBAL_VARIABLE || symbol.getKind() == OCSymbolKind.FUNCTION_PREDECLARATION) &&
            !(symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).isCppOperator())) {
          // The declarator is both the token skipped as the declaration's own and where the
          // problem is shown.
          checkSymbolUsed(declarator, symbol);
        }
      }
    };
  }
}
