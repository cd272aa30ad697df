package com.jetbrains.objc.psi;

import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import org.jetbrains.annotations.Nullable;

/**
 * "@protocol Name <Other> ... @end".
 */
public interface OCProtocol extends OCClassDeclaration {
  /**
   * The protocol's symbol; when it is not found, getType is null as well.
   */
  @Nullable
  OCProtocolSymbol getSymbol();

  /**
   * "id<Name>" as an object type; null when the protocol's symbol is not found.
   */
  @Nullable
  OCObjectType getType();
}
