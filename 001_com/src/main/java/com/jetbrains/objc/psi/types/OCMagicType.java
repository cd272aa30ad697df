package com.jetbrains.objc.psi.types;

import org.jetbrains.annotations.Nullable;

import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

/**
 * A template argument that is an expression whose value is not known here; it matches any
 * argument.
 */
public class OCMagicType extends OCType {
  private static final long serialVersionUID = 7729103842019374615L;

  @Nullable public String myName;

  public OCMagicType() {
  }

  /**
   * The magic type that stands for the template argument of the name, as "N + 1".
   */
  public OCMagicType(@Nullable String name) {
    myName = name;
  }

  @Override
  public boolean isMagic() {
    return true;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitMagicType(this);
  }

  @Override
  public boolean equals(Object o) {
    // The name is ignored. Every magic type equals every other, with the constant hash 17, so any
    // two unknown template arguments compare equal.
    return o instanceof OCMagicType;
  }

  @Override
  public int hashCode() {
    return 17;
  }
}
