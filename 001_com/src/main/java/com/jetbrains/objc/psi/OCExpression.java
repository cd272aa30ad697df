/*
 * Declares an expression's type queries: its type and its fully resolved type, both never null,
 * plus three getTypeContext overloads, each of which may return null.
 */
package com.jetbrains.objc.psi;

import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCExpression extends OCCompoundInitializerMember, OCElement {
  @NotNull
  OCType getType();

  /**
   * Returns the literal type of the expression with all typedefs resolved.
   */
  @NotNull OCType getResolvedType();

  @Nullable
  OCObjectTypeContext getTypeContext();

  @Nullable
  OCObjectTypeContext getTypeContext(boolean allowUnresolved, boolean allowImagined);

  /**
   * Takes the expected type and whether the context is for a message send and for an instance.
   */
  @Nullable
  OCObjectTypeContext getTypeContext(OCType expectedType, boolean forMessageSend, boolean isInstance);
}
