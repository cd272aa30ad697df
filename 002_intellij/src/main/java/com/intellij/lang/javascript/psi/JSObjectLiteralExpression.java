/*
 * Object literal node; gives all properties, or just the first one.
 */
package com.intellij.lang.javascript.psi;

/**
 * {name: value, ...}.
 */
public interface JSObjectLiteralExpression extends JSExpression {
  JSProperty[] getProperties();

  JSProperty getFirstProperty();
}
