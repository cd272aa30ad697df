/*
 * Models a C++ reference "T &" as a wrapper around the referred type, handing constness,
 * object-pointer compatibility and resolution on to it. resolve builds a new wrapper only when
 * resolving the inner type produced a different object, so unchanged types keep their identity.
 * equals and hashCode look only at the referred type.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C++ reference to a type, "T &": it stands for the object it refers to.
 */
public class OCCppReferenceType extends OCType {
  private static final long serialVersionUID = 4417503982160377211L;

  /**
   * The no-argument constructor leaves this null, and every method here dereferences it, so it
   * must be set before use.
   */
  public OCType myRefType;

  public OCCppReferenceType() {
  }

  public OCCppReferenceType(@NotNull OCType refType) {
    myRefType = refType;
  }

  @NotNull
  public static OCCppReferenceType to(@NotNull OCType refType) {
    return new OCCppReferenceType(refType);
  }

  @NotNull
  public OCType getRefType() {
    return myRefType;
  }

  /**
   * "const T &".
   */
  public boolean isReferenceToConst() {
    return myRefType.isConst();
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitCppReferenceType(this);
  }

  @NotNull
  @Override
  public OCType resolve(@Nullable PsiFile context) {
    OCType ref = myRefType.resolve(context);
    // An identity check: if the inner resolve returned the same instance, this wrapper is reused;
    // otherwise a fresh reference to the resolved type is built.
    return ref == myRefType ? this : to(ref);
  }

  @Override
  public boolean isPointerToObjectCompatible() {
    return myRefType.isPointerToObjectCompatible();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return myRefType.equals(((OCCppReferenceType)o).myRefType);
  }

  @Override
  public int hashCode() {
    // The constant 11 keeps T& apart from T*, which uses 7. For example, a referred hash of 2
    // gives 73.
    return 31 * myRefType.hashCode() + 11;
  }
}
