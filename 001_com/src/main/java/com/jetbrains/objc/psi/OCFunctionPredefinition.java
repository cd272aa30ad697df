package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.objc.refactoring.changeSignature.OCCallableKind;
import com.jetbrains.objc.symbols.OCFunctionSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function declared without a body, as in "double twice(double value);"; its declarator names
 * the function.
 */
public interface OCFunctionPredefinition extends OCDeclaration, OCCallable, PsiNameIdentifierOwner {
  OCCallableKind getKind();

  /** The first declarator of the declaration: the function's name and parameters. */
  @Nullable
  OCDeclarator getDeclarator();

  @NotNull
  OCTypeElement getReturnTypeElement();

  @Nullable
  OCParameterList getParameterList();

  List<OCDeclarator> getParameters();

  /** The body of a function definition; null for a declaration. */
  @Nullable
  OCBlockStatement getBody();

  /** Whether the declaration may declare a member of a class: it is in a class, or its name is qualified. */
  boolean isPossibleStructMember();

  /** A const member function. */
  boolean isConst();

  @Nullable
  OCFunctionSymbol getSymbol();

  @Nullable
  OCCppNamespaceQualifier getNamespaceQualifier();

  PsiElement setName(@NotNull String name);
}
