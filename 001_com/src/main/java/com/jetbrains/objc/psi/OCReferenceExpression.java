/*
 * Expression contract that exposes a reference element and a resolved symbol, either of which may
 * be null, plus an optional self/super token and two boolean checks.
 */
package com.jetbrains.objc.psi;

import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

public interface OCReferenceExpression extends OCExpression {
  @Nullable
  OCReferenceElement getReferenceElement();

  @Nullable
  OCSymbol resolveToSymbol();

  boolean isExpression();

  @Nullable
  OCElementTypes.SelfSuperToken getSelfSuperToken();

  boolean isCppThis();
}
