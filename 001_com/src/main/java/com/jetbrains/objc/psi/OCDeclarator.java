package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a declaration that names one variable, field, function or typedef with its
 * pointers, arrays and parameters.
 */
public interface OCDeclarator extends OCElement, OCSymbolDeclarator<OCSymbol> {
  /**
   * The expression after "=", as "1" in "int x = 1"; null without one.
   */
  @Nullable
  OCExpression getInitializer();

  String getName();

  @Nullable
  PsiElement getNameIdentifier();

  /**
   * The declared type, from the declarator's symbol; unknown where the tables hold none (a local).
   */
  @NotNull
  OCType getType();

  /**
   * True where the declarator may declare a member of a struct or class: inside its body, or
   * qualified by its name as in "int A::f()".
   */
  boolean isPossibleStructMember();

  @Nullable
  OCCppNamespaceQualifier getNamespaceQualifier();

  PsiElement setName(@NotNull String newName) throws IncorrectOperationException;

  /**
   * The declarator's symbol: the one its file's table holds, else one made for it, as for a local
   * variable or a parameter, which the tables do not keep.
   */
  @NotNull
  OCSymbol getLocalSymbol();
}
