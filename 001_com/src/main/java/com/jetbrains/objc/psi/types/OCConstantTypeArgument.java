/*
 * Holds a constant template argument such as 4 and compares two such arguments by value, with
 * Boolean true and false counted as 1 and 0.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

// Constant template argument value. E.g. <4>
public class OCConstantTypeArgument implements OCTypeArgument {
  private static final long serialVersionUID = 2462389839750804525L;
  /**
   * Declared non-null, but the no-argument constructor leaves it null, and equals and hashCode
   * dereference it, so it must be set before use.
   */
  @NotNull
  public Object myValue;

  public OCConstantTypeArgument() {
  }

  public OCConstantTypeArgument(@NotNull Object value) {
    myValue = value;
  }

  @NotNull
  public Object getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OCConstantTypeArgument that = (OCConstantTypeArgument)o;

    Object value = myValue;
    // Example: Boolean.TRUE becomes the Integer 1, so it equals an argument holding Integer 1 but
    // not one holding the Long 1.
    if (value instanceof Boolean) value = (Boolean)value ? 1:0;
    Object thatValue = that.getValue();
    if (thatValue instanceof Boolean) thatValue = (Boolean)thatValue ? 1:0;
    if (!value.equals(thatValue)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return myValue.hashCode();
  }

  @Override
  public String getCanonicalName(boolean fullName, PsiElement context) {
    // The value's toString is returned whatever fullName and context are.
    return myValue.toString();
  }
}
