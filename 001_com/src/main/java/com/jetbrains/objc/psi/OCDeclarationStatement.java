package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration among the statements of a body: "int i = 0;".
 */
public interface OCDeclarationStatement extends OCStatement {
  /**
   * Never null: the statement always holds a declaration.
   */
  @NotNull
  OCDeclaration getDeclaration();

  /**
   * Returns exactly what getDeclaration returns.
   */
  @NotNull
  default OCDeclaration getDeclaration_2() {
    return getDeclaration();
  }
}
