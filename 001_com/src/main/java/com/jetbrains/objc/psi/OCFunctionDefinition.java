/*
 * Declares a function definition that is also a predefinition and a local scope, exposing its
 * symbol, override keyword and an optional constructor initialization list.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.symbols.OCFunctionSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCFunctionDefinition extends OCFunctionPredefinition, OCLocalScopeable {
  @Nullable
  OCFunctionSymbol getSymbol();

  PsiElement getOverrideKeyword();

  @Nullable
  OCConstructorInitializationList getConstructorInitializationList();

  void setConstructorInitializerList(OCConstructorInitializationList initializationList);

  /**
   * Unlike the void setter above, this one returns an initialization list and declares
   * IncorrectOperationException.
   */
  OCConstructorInitializationList setConstructorInitializationList(@NotNull OCConstructorInitializationList statement)
    throws IncorrectOperationException;
}
