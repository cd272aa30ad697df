package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A brace-enclosed initializer list. */
public interface OCCompoundInitializer extends OCExpression {
  /**
   * The members between the braces; never null, and empty when the braces hold nothing.
   */
  @NotNull java.util.List<OCCompoundInitializerMember> getInitializers();

  /** The type the initializer initializes, from the declaration or the enclosing initializer; null when unknown. */
  @Nullable com.jetbrains.objc.psi.types.OCType inferType();

  /** Maps each member to the type and the field (or none, for an array element) of the slot it fills. */
  void inferChildTypes(java.util.HashMap<com.intellij.psi.PsiElement, com.intellij.openapi.util.Pair<com.jetbrains.objc.psi.types.OCType, com.jetbrains.objc.symbols.OCSymbol>> childTypes);
}
