/*
 * Models a pointer as its pointee type plus an optional ARC qualifier. Outside code builds
 * pointers through the static to methods, which can also stack several pointers. resolve resolves
 * the pointee and copies this pointer only when that changed. The remaining methods answer
 * questions about the pointee: whether it is an object, id, a string-like type or const, and which
 * literal ("nil" or "NULL") stands for an empty value.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pointer to a type, with the ARC qualifier it was declared with (null when none was written).
 */
public class OCPointerType extends OCType {
  private static final long serialVersionUID = 5902917346108274653L;

  public OCType myRefType;
  @Nullable public ARCAttribute myARCAttribute;

  public OCPointerType() {
  }

  /**
   * The constructors are protected, so outside code creates instances through to.
   */
  protected OCPointerType(@NotNull OCType refType) {
    this(refType, null);
  }

  protected OCPointerType(@NotNull OCType refType, @Nullable ARCAttribute attribute) {
    myRefType = refType;
    myARCAttribute = attribute;
  }

  @NotNull
  public static OCPointerType to(@NotNull OCType refType) {
    return new OCPointerType(refType);
  }

  @NotNull
  public static OCPointerType to(@NotNull OCType refType, @Nullable ARCAttribute attribute) {
    return new OCPointerType(refType, attribute);
  }

  @NotNull
  public OCType getRefType() {
    return myRefType;
  }

  @Nullable
  public ARCAttribute getARCAttribute() {
    return myARCAttribute;
  }

  /**
   * The type at the end of the pointer chain, e.g. int for int **.
   */
  @NotNull
  public OCType getTerminalType() {
    // The walk starts at the pointee, so the result is never a pointer. For int **, the pointee is
    // int *, and one more step reaches int.
    OCType type = myRefType;
    while (type instanceof OCPointerType) {
      type = ((OCPointerType)type).getRefType();
    }
    return type;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitPointerType(this);
  }

  @NotNull
  @Override
  public OCType resolve(@Nullable PsiFile context) {
    OCType ref = myRefType.resolve(context);
    if (ref == myRefType) return this;
    // Works on a copy so this instance is left unchanged; only the pointee is replaced on the
    // copy.
    OCPointerType result = (OCPointerType)copy();
    result.myRefType = ref;
    return result;
  }

  @Override
  public boolean isPointerToObjectCompatible() {
    // Only the immediate pointee counts, so a pointer to a pointer to an object gives false.
    return myRefType instanceof OCObjectType;
  }

  @Override
  public boolean isPointerToString() {
    // The name is taken from the pointee: a class name, a reference's written name, or an integer
    // specifier; anything else gives null. char * matches, but "unsigned char" does not, because
    // the comparison is exact.
    String name = myRefType instanceof OCObjectType ? ((OCObjectType)myRefType).getClassName() :
                  myRefType instanceof OCReferenceType ? ((OCReferenceType)myRefType).getName(null) :
                  myRefType instanceof OCIntType ? ((OCIntType)myRefType).getTypeName() : null;
    return "NSString".equals(name) || "char".equals(name);
  }

  @NotNull
  @Override
  public OCType convertArrayToPointer(@Nullable PsiFile context) {
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OCPointerType that = (OCPointerType)o;
    // The ARC attribute is part of equality but not of hashCode. That is consistent, because equal
    // pointers always have equal pointees.
    return myConst == that.myConst && myRefType.equals(that.myRefType) && myARCAttribute == that.myARCAttribute;
  }

  @Override
  public int hashCode() {
    // For example, a pointee hash of 2 gives 69.
    return 31 * myRefType.hashCode() + 7;
  }

  @Override
  public String getDefaultValue() {
    // For example, NSString * gives "nil" and int * gives "NULL".
    return isPointerToObjectCompatible() || myRefType instanceof OCIdType ? "nil" : "NULL";
  }

  @Override
  public boolean isPointerToObject() {
    return myRefType instanceof OCObjectType;
  }

  /**
   * True for a pointer to a const type, as "const char *".
   */
  public boolean isPointerToConst() {
    return myRefType.isConst();
  }

  /** The type behind as many pointers as given: the type itself for none. */
  @NotNull
  public static OCType to(@NotNull OCType refType, int count) {
    // Pointers are added from the inside out. A count of 2 on int gives int **, and a count of
    // zero or less returns refType itself, not a pointer.
    OCType result = refType;
    for (int i = 0; i < count; i++) result = to(result);
    return result;
  }

  public boolean isPointerToID() {
    return myRefType instanceof OCIdType;
  }
}
