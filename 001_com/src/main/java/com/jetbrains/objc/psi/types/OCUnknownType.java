/*
 * Represents an undetermined type for visitors; equality and hashing depend only on the class and
 * the const flag, so a new non-const instance equals INSTANCE.
 */
package com.jetbrains.objc.psi.types;

import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

/**
 * "?": a type that could not be determined.
 */
public class OCUnknownType extends OCType {
  private static final long serialVersionUID = 1335953922L;

  public static final OCUnknownType INSTANCE = new OCUnknownType();

  public OCUnknownType() {
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitUnknownType(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCUnknownType && ((OCType)o).myConst == myConst;
  }

  @Override
  public int hashCode() {
    return getClass().hashCode() + (myConst ? 1 : 0);
  }
}
