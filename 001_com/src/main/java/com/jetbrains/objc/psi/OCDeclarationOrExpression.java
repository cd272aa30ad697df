package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The condition of an if, while, for or switch: a declaration or an expression. */
public interface OCDeclarationOrExpression extends OCElement {
  @Nullable OCDeclaration getDeclaration();

  @Nullable OCExpression getExpression();

  @NotNull com.jetbrains.objc.psi.types.OCType getType();

  @NotNull com.jetbrains.objc.psi.types.OCType getResolvedType();
}
