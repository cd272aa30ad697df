package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.refactoring.changeSignature.OCCallableKind;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A function declared without a body, as in "double twice(double value);"; its declarator names
 * the function.
 */
public interface OCFunctionPredefinition extends OCDeclaration, OCCallable, PsiNameIdentifierOwner, OCNamespaceQualifierOwner {
  OCCallableKind getKind();

  /**
   * The declarator that names the function; the first one where a declaration has several.
   */
  @Nullable
  OCDeclarator getDeclarator();

  @NotNull
  OCType getReturnType();

  /**
   * The type element before the declarator, as "double" of "double twice(double value);"; never
   * null.
   */
  @NotNull
  OCTypeElement getReturnTypeElement();

  /**
   * Null when the declarator has no parameter list.
   */
  @Nullable
  OCParameterList getParameterList();

  /**
   * The declarators of the parameters; null where the declarator has no parameter list.
   */
  List<OCDeclarator> getParameters();

  /**
   * The body; null for a function declared without one.
   */
  @Nullable
  OCBlockStatement getBody();

  boolean isPossibleStructMember();

  boolean isStatic();

  boolean isConst();

  @Nullable
  OCFunctionSymbol getSymbol();

  PsiElement setName(@NotNull String newName) throws IncorrectOperationException;
}
