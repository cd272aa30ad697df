package com.intellij.lang.javascript.psi.types;

/**
 * What the type parser reads around a type: the decorations a type expression may carry.
 */
public interface JSTypeVisitor {
  /**
   * The parser sets at most one of NULLABLE and NOT_NULLABLE on a type.
   */
  enum TypeDecoration {
    /** ?T: null is a value of the type. */
    NULLABLE,
    /** !T: null is not. */
    NOT_NULLABLE,
    /** T=: an optional parameter's type. */
    OPTIONAL,
    /** T[]: an array of T. */
    ARRAY
  }
}
