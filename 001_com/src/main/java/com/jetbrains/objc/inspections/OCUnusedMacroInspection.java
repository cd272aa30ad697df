/*
 * Flags unused macros by resolving each define directive to its symbol and checking it with the
 * shared unused-code logic.
 */
package com.jetbrains.objc.inspections;

import com.jetbrains.objc.psi.impl.OCDefineDirectiveImpl;
import com.jetbrains.objc.symbols.OCMacroSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

public class OCUnusedMacroInspection extends OCUnusedCodeInspection {
  @NotNull
  @Override
  public UnusedVisitor buildVisitor() {
    UnusedVisitor visitor = new UnusedVisitor() {
      @Override
      public void visitDefineDirective(OCDefineDirectiveImpl directive) {
        OCSymbol symbol = getSymbol(directive);
        // Directives whose symbol is null or is not a macro symbol are skipped.
        if (symbol instanceof OCMacroSymbol) {
          checkSymbolUsed(directive, symbol);
        }
      }
    };

    return visitor;
  }
}
