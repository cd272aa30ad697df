package com.jetbrains.objc.psi;

import com.jetbrains.objc.psi.types.OCType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A condition that may declare a variable, as in "switch (int x = f())" or "if (x)".
 */
public interface OCDeclarationOrExpression extends OCElement {
  @NotNull
  OCType getType();

  @NotNull
  OCType getResolvedType();

  /**
   * The declaration of "switch (int x = f())"; null for a plain expression like "if (x)".
   */
  @Nullable
  OCDeclaration getDeclaration();

  @Nullable
  OCExpression getExpression();
}
