package com.jetbrains.objc.symbols;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * The kinds of symbols a place takes, e.g. the fields of a struct after "." in an initializer.
 */
public class OCSymbolGroupContext {
  /**
   * Only struct fields.
   */
  public static final OCSymbolGroupContext STRUCT_FIELD_CONTEXT = new OCSymbolGroupContext(OCSymbolKind.STRUCT_FIELD);
  /** A name in an expression or a type: functions, variables, constants, macros, classes and typedefs. */
  public static final OCSymbolGroupContext EXPRESSION_CONTEXT =
    new OCSymbolGroupContext(OCSymbolKind.FUNCTION_DECLARATION, OCSymbolKind.FUNCTION_PREDECLARATION, OCSymbolKind.GLOBAL_VARIABLE,
                             OCSymbolKind.GLOBAL_VARIABLE_PREDEFINITION, OCSymbolKind.ENUM_CONST, OCSymbolKind.MACRO, OCSymbolKind.INTERFACE,
                             OCSymbolKind.TYPEDEF);

  /** The same in C++, where the names of structs, classes and enums are types too, and the fields of the classes around. */
  public static final OCSymbolGroupContext CPP_EXPRESSION_CONTEXT =
    new OCSymbolGroupContext(OCSymbolKind.FUNCTION_DECLARATION, OCSymbolKind.FUNCTION_PREDECLARATION, OCSymbolKind.GLOBAL_VARIABLE,
                             OCSymbolKind.GLOBAL_VARIABLE_PREDEFINITION, OCSymbolKind.ENUM_CONST, OCSymbolKind.MACRO, OCSymbolKind.INTERFACE,
                             OCSymbolKind.TYPEDEF, OCSymbolKind.STRUCT, OCSymbolKind.UNION, OCSymbolKind.ENUM, OCSymbolKind.STRUCT_FIELD);

  private final EnumSet<OCSymbolKind> myKinds;

  private OCSymbolGroupContext(OCSymbolKind... kinds) {
    // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so at least one kind
    // must be given.
    myKinds = EnumSet.copyOf(Arrays.asList(kinds));
  }

  /** The tags of a kind, as after "struct". */
  public static OCSymbolGroupContext forTag(OCSymbolKind kind) {
    // Each call builds a new context.
    return new OCSymbolGroupContext(kind);
  }

  /** These kinds and one more, as after a C++ qualifier the namespaces. */
  public OCSymbolGroupContext with(OCSymbolKind kind) {
    // A new context is built, so the shared constants never change.
    OCSymbolGroupContext result = new OCSymbolGroupContext(kind);
    result.myKinds.addAll(myKinds);
    return result;
  }

  public boolean accepts(OCSymbol symbol) {
    // Only the kind is compared, never the name or scope.
    return myKinds.contains(symbol.getKind());
  }
}
