package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C++ reference, "T &": it stands for the object of the type it refers to.
 */
public class OCCppReferenceType extends OCType {
  private static final long serialVersionUID = 4188503519316407112L;

  public OCType myRefType;

  public OCCppReferenceType() {
  }

  public OCCppReferenceType(@NotNull OCType refType) {
    myRefType = refType;
  }

  public static OCCppReferenceType to(@NotNull OCType refType) {
    return new OCCppReferenceType(refType);
  }

  public OCType getRefType() {
    return myRefType;
  }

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
    return ref == myRefType ? this : new OCCppReferenceType(ref);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCCppReferenceType && myRefType.equals(((OCCppReferenceType)o).myRefType);
  }

  @Override
  public int hashCode() {
    return myRefType.hashCode() * 31 + 7;
  }
}
