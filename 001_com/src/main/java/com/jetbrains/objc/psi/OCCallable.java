package com.jetbrains.objc.psi;

import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element with a body of code: a function or method definition, a block or a lambda. Symbols
 * declared in it are local to it.
 */
public interface OCCallable extends OCElement {
  /**
   * The symbol of the function or method; null for a block or lambda.
   */
  @Nullable
  OCSymbol getSymbol();

  /** The body: the block of statements of the function, method, block or lambda; null where none is written. */
  @Nullable
  default OCBlockStatement getBody() {
    // Only a direct child block counts; a block nested deeper is not taken.
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCBlockStatement.class);
  }

  /** The type the function, method or block returns; unknown when its symbol is not known. */
  @NotNull
  default OCType getReturnType() {
    // Only method and function symbols carry a return type; a block or lambda, whose symbol is
    // null, gets the unknown type.
    OCSymbol symbol = getSymbol();
    if (symbol instanceof OCMethodSymbol) return ((OCMethodSymbol)symbol).getReturnType();
    if (symbol instanceof OCFunctionSymbol) return ((OCFunctionSymbol)symbol).getReturnType();
    return OCUnknownType.INSTANCE;
  }
}
