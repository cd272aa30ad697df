package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An @synchronized statement: its lock expression and its block. */
public interface OCSynchronizedStatement extends OCStatement {
  @Nullable OCExpression getLockExpression();
}
