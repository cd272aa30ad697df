/*
 * Pairs a qualified designator with the expression that initializes it.
 */
package com.jetbrains.objc.psi;

public interface OCDesignatedInitializer extends OCCompoundInitializerMember {
  OCQualifiedDesignator getDesignation();

  OCExpression getInitializer();
}
