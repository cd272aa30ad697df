/*
 * Reports unused Objective-C classes and protocols, and C++ structs, by giving the shared
 * unused-code machinery of OCUnusedCodeInspection a visitor. Each visited declaration is resolved
 * to a symbol and passed to checkSymbolUsed. A class that has a main interface is checked through
 * that interface's symbol.
 */
package com.jetbrains.objc.inspections;

import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCStruct;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

public class OCUnusedClassInspection extends OCUnusedCodeInspection {
  @NotNull
  @Override
  public UnusedVisitor buildVisitor() {
    UnusedVisitor visitor = new UnusedVisitor() {
      @Override
      public void visitClassDeclaration(OCClassDeclaration dcl) {
        OCSymbol symbol = getSymbol(dcl);
        // In batch mode, predefinition symbols are skipped, so only the defining declaration is
        // checked.
        if (!myOnTheFly && symbol != null && symbol.isPredefinition()) return;
        if (symbol instanceof OCProtocolSymbol) {
          checkSymbolUsed(dcl, symbol);
        }
        else if (symbol instanceof OCClassSymbol) {
          OCInterfaceSymbol interfaceSymbol = ((OCClassSymbol)symbol).getMainInterface();
          if (interfaceSymbol == null) {
            checkSymbolUsed(dcl, symbol);
          } else if (myOnTheFly || interfaceSymbol == symbol) {
            checkSymbolUsed(interfaceSymbol.locateDefinition(), dcl, interfaceSymbol);
          }
        }
      }

      @Override
      public void visitStruct(OCStruct struct) {
        // Structs are checked only in C++ files.
        if (!struct.getContainingOCFile().isCpp()) return;
        OCSymbol symbol = getSymbol(struct);
        if (symbol != null && !symbol.isPredefinition()) {
          checkSymbolUsed(struct, symbol);
        }
      }
    };

    return visitor;
  }
}
