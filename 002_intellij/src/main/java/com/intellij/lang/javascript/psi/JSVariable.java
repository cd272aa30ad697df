package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;

/**
 * A variable of a var statement.
 */
public interface JSVariable extends com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement, JSAttributeListOwner {
  /** The type of the value it is initialized with. */
  JSType getType();

  /**
   * The expression after =; getInitializerText gives its text and getType its type.
   */
  JSExpression getInitializer();

  /** The declared type, null when none is written. */
  String getTypeString();

  /** The text of the initializer, null when there is none. */
  String getInitializerText();
}
