/*
 * Declares a lambda: an introducer that is never null, plus a return type element and parameter
 * list that may be absent.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCLambdaExpression extends OCExpression, OCCallable {
  @NotNull
  OCLambdaIntroducer getLambdaIntroducer();

  @Nullable
  OCTypeElement getReturnTypeElement();

  @Nullable
  OCParameterList getParameterList();
}
