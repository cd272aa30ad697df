package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiElement;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * An argument of a C++ template: a type, or a constant as in "array<int, 4>".
 */
public interface OCTypeArgument extends Serializable {
  /**
   * The argument as text inside a canonical type name; context may be null.
   */
  String getCanonicalName(boolean fullName, @Nullable PsiElement context);
}
