/*
 * Represents void for visitors; equality and hashing depend only on the class and the const flag,
 * so a new non-const instance equals the shared INSTANCE.
 */
package com.jetbrains.objc.psi.types;

import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

/**
 * "void": the type of a function that returns nothing.
 */
public class OCVoidType extends OCType {
  private static final long serialVersionUID = 268437346L;

  public static final OCVoidType INSTANCE = new OCVoidType();

  public OCVoidType() {
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitVoidType(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCVoidType && ((OCType)o).myConst == myConst;
  }

  @Override
  public int hashCode() {
    return getClass().hashCode() + (myConst ? 1 : 0);
  }
}
