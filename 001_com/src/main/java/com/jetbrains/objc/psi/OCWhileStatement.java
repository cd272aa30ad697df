/*
 * Declares the PSI view of a while loop, whose condition may be absent.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A while loop. */
public interface OCWhileStatement extends OCLoopStatement {
  @Nullable OCDeclarationOrExpression getCondition();
}
