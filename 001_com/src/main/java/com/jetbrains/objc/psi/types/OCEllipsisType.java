package com.jetbrains.objc.psi.types;

import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

/**
 * The "..." of a variadic function's parameters or of a template parameter pack.
 */
public class OCEllipsisType extends OCType {
  private static final long serialVersionUID = 3380051472963811107L;

  /**
   * Equality checks only the class and the hash is a constant, so this one shared instance can
   * stand for every ellipsis.
   */
  public static final OCEllipsisType INSTANCE = new OCEllipsisType();

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitEllipsisReferenceType(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCEllipsisType;
  }

  @Override
  public int hashCode() {
    return 23;
  }
}
