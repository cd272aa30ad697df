/*
 * One method per kind of type, each returning a result of type T; a type's accept calls the method
 * for its own kind. Implementations handle compound kinds such as pointers, arrays, functions,
 * blocks and C++ references by visiting the inner types themselves, as OCTypeNameVisitor does with
 * accept(this).
 */
package com.jetbrains.objc.psi.types.visitors;

import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCAutoType;
import com.jetbrains.objc.psi.types.OCBlockPointerType;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCEllipsisType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCMagicType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCTypeParameterType;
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

  /**
   * Types written by a qualified name, possibly with template arguments and protocol names; these
   * are separate from C++ "&" references, which go to visitCppReferenceType.
   */
  T visitReferenceType(OCReferenceType type);

  T visitPointerType(OCPointerType type);

  T visitArrayType(OCArrayType type);

  T visitFunctionType(OCFunctionType type);

  T visitStructType(OCStructType type);

  T visitObjectType(OCObjectType type);

  T visitIdType(OCIdType type);

  T visitBlockPointerType(OCBlockPointerType type);

  T visitCppReferenceType(OCCppReferenceType type);

  T visitEllipsisReferenceType(OCEllipsisType type);

  T visitTypeParameterType(OCTypeParameterType type);
}
