package com.jetbrains.objc.symbols;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * The kinds of symbols a place takes, e.g. the fields of a struct after "." in an initializer.
 */
public class OCSymbolGroupContext {
  public static final OCSymbolGroupContext STRUCT_FIELD_CONTEXT = new OCSymbolGroupContext(OCSymbolKind.STRUCT_FIELD);
  /** A name in an expression or a type: functions, variables, constants, macros, classes and typedefs. */
  public static final OCSymbolGroupContext EXPRESSION_CONTEXT =
    new OCSymbolGroupContext(OCSymbolKind.FUNCTION_DECLARATION, OCSymbolKind.FUNCTION_PREDECLARATION, OCSymbolKind.GLOBAL_VARIABLE,
                             OCSymbolKind.GLOBAL_VARIABLE_PREDEFINITION, OCSymbolKind.ENUM_CONST, OCSymbolKind.MACRO, OCSymbolKind.INTERFACE,
                             OCSymbolKind.TYPEDEF);

  private final EnumSet<OCSymbolKind> myKinds;

  private OCSymbolGroupContext(OCSymbolKind... kinds) {
    myKinds = EnumSet.copyOf(Arrays.asList(kinds));
  }

  public boolean accepts(OCSymbol symbol) {
    return myKinds.contains(symbol.getKind());
  }
}
