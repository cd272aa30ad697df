package com.jetbrains.objc.psi.index;

import com.intellij.openapi.util.Condition;
import com.jetbrains.objc.symbols.OCSymbol;

/**
 * Go-to-symbol view: every named symbol of the project, members included: classes, methods,
 * functions, properties, variables, macros.
 */
public class OCGotoSymbolContributor extends OCGotoByNameContributor {
  public OCGotoSymbolContributor() {
    // Condition.TRUE lets every kind of symbol through to the list.
    super(Condition.TRUE, true);
  }
}
