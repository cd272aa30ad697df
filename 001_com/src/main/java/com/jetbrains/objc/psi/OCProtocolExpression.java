/*
 * PSI for an @protocol(Name) expression, holding the named protocol as a nullable type element.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An @protocol(Name) expression. */
public interface OCProtocolExpression extends OCExpression {
  @Nullable OCTypeElement getTypeElement();
}
