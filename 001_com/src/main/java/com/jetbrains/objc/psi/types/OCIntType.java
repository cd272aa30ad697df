package com.jetbrains.objc.psi.types;

import org.jetbrains.annotations.Nullable;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * An integer type: char, short, int, long, long long, bool, _Bool, with their signedness. Its name
 * is the specifiers as written, e.g. "unsigned long".
 */
public class OCIntType extends OCType {
  private static final long serialVersionUID = 910758235L;

  /**
   * A shared instance. Its constness takes part in equals, so it equals only a plain "int".
   */
  public static final OCIntType INT = new OCIntType("int");

  public String myName;

  public OCIntType() {
  }

  public OCIntType(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getTypeName() {
    return myName;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitIntType(this);
  }

  @Override
  public boolean equals(Object o) {
    // The name is compared as written, so "unsigned" and "unsigned int" differ, and so do "int"
    // and "const int".
    return o instanceof OCIntType && myName.equals(((OCIntType)o).myName) && ((OCType)o).myConst == myConst;
  }

  @Override
  public int hashCode() {
    // Adding 1 for const keeps a const and a plain type of one name from always sharing a hash.
    return myName.hashCode() + (myConst ? 1 : 0);
  }

  /**
   * True for the boolean types: C's _Bool and bool, and Objective-C's BOOL.
   */
  public static boolean isBool(@Nullable OCType type) {
    // Goes by name only: the type must reach here as an OCIntType whose name is one of the three.
    return type instanceof OCIntType && BOOL_NAMES.contains(((OCIntType)type).myName);
  }

  private static final java.util.Set<String> BOOL_NAMES = new java.util.HashSet<String>(java.util.Arrays.asList("_Bool", "bool", "BOOL"));

  public static final OCIntType CHAR = new OCIntType("char");
}
