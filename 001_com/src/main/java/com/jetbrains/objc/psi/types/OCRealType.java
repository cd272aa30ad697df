/*
 * Represents a floating type by its written specifier name. Equality and hashing use both the name
 * and the const flag, so "double", "const double" and "long double" are all different types.
 */
package com.jetbrains.objc.psi.types;

import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A floating type: float, double, long double. Its name is the specifiers as written.
 */
public class OCRealType extends OCType {
  private static final long serialVersionUID = 1895384888L;

  public String myName;

  public OCRealType() {
  }

  public OCRealType(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getTypeName() {
    return myName;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitRealType(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCRealType && myName.equals(((OCRealType)o).myName) && ((OCType)o).myConst == myConst;
  }

  @Override
  public int hashCode() {
    // Const adds 1 to the name's hash, keeping it consistent with equals.
    return myName.hashCode() + (myConst ? 1 : 0);
  }
}
