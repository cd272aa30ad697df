package com.jetbrains.objc.psi;

import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

/**
 * An @interface, @implementation or @protocol, or a @class forward declaration.
 */
public interface OCClassDeclaration extends OCElement {
  /**
   * The class's name.
   */
  String getName();

  /**
   * The object type of the class, from its interface: what Generate and Override/Implement take its
   * members from. Null where no interface of the class is known.
   */
  @Nullable
  default OCObjectType getType(boolean withProtocols) {
    OCSymbol symbol = this instanceof OCSymbolDeclarator ? ((OCSymbolDeclarator<?>)this).getSymbol() : null;
    OCInterfaceSymbol interfaceSymbol = symbol instanceof OCClassSymbol ? ((OCClassSymbol)symbol).getInterface() : null;
    return interfaceSymbol == null ? null : new OCObjectType(interfaceSymbol, Collections.<OCProtocolSymbol>emptyList(),
                                                             Collections.<OCProtocolSymbol>emptyList());
  }

  /**
   * The class's symbol, or null when the symbol table has none for it.
   */
  @org.jetbrains.annotations.Nullable
  com.jetbrains.objc.symbols.OCClassSymbol getSymbol();

  /**
   * The category name of a category's interface or implementation ("" for a class extension),
   * null for a class itself.
   */
  @Nullable
  default String getCategory() {
    OCClassSymbol symbol = getSymbol();
    return symbol == null ? null : symbol.getCategoryName();
  }
}
