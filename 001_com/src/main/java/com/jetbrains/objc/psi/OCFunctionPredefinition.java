package com.jetbrains.objc.psi;

/**
 * A function declared without a body, as in "double twice(double value);"; its declarator names
 * the function.
 */
public interface OCFunctionPredefinition extends OCDeclaration, OCCallable {
  @org.jetbrains.annotations.Nullable
  com.jetbrains.objc.symbols.OCFunctionSymbol getSymbol();

  /**
   * The function's declarator: its name and parameters.
   */
  @org.jetbrains.annotations.Nullable
  OCDeclarator getDeclarator();

  /**
   * The function's name.
   */
  @org.jetbrains.annotations.Nullable
  com.intellij.psi.PsiElement getNameIdentifier();

  /**
   * The return type.
   */
  @org.jetbrains.annotations.Nullable
  OCTypeElement getTypeElement();

  @org.jetbrains.annotations.Nullable
  OCParameterList getParameterList();
}
