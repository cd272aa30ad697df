package com.jetbrains.objc.psi.types.visitors;

import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCAutoType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCMagicType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.psi.types.OCVoidType;

/**
 * One method a kind of type; OCType.accept calls the one of its kind.
 */
public interface OCTypeVisitor<T> {
  T visitIntType(OCIntType type);

  T visitRealType(OCRealType type);

  T visitVoidType(OCVoidType type);

  T visitUnknownType(OCUnknownType type);

  T visitMagicType(OCMagicType type);

  T visitAutoType(OCAutoType type);

  T visitReferenceType(OCReferenceType type);

  T visitPointerType(OCPointerType type);

  T visitArrayType(OCArrayType type);

  T visitFunctionType(OCFunctionType type);

  T visitStructType(OCStructType type);

  T visitObjectType(OCObjectType type);

  T visitIdType(OCIdType type);

  /** A block pointer is a pointer unless the visitor tells them apart. */
  default T visitBlockPointerType(com.jetbrains.objc.psi.types.OCBlockPointerType type) {
    return visitPointerType(type);
  }

  /** A C++ reference stands for the type it refers to, unless the visitor tells them apart. */
  default T visitCppReferenceType(com.jetbrains.objc.psi.types.OCCppReferenceType type) {
    return type.getRefType().accept(this);
  }
}
