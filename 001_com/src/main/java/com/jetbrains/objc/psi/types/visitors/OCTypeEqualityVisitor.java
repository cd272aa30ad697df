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
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.psi.types.OCVoidType;

import java.util.List;

/**
 * Tells whether the visited type is the same as another: the same kind, names and parts, with the
 * const qualifiers, the ownership qualifiers of pointers, the lengths of arrays and the const of
 * the parameters of function types each compared unless the visitor is told to ignore them.
 */
public class OCTypeEqualityVisitor implements OCTypeVisitor<Boolean> {
  private final OCType myOther;
  private final boolean myIgnoreConst;
  private final boolean myIgnoreARCAttributes;
  private final boolean myIgnoreArrayLengths;
  private final boolean myIgnoreParameterConst;

  public OCTypeEqualityVisitor(OCType other, boolean ignoreConst, boolean ignoreARCAttributes, boolean ignoreArrayLengths,
                               boolean ignoreParameterConst) {
    myOther = other;
    myIgnoreConst = ignoreConst;
    myIgnoreARCAttributes = ignoreARCAttributes;
    myIgnoreArrayLengths = ignoreArrayLengths;
    myIgnoreParameterConst = ignoreParameterConst;
  }

  private boolean same(OCType type, OCType other) {
    return other != null && type.accept(new OCTypeEqualityVisitor(other, myIgnoreConst, myIgnoreARCAttributes, myIgnoreArrayLengths,
                                                                  myIgnoreParameterConst));
  }

  private boolean sameConst(OCType type) {
    return myIgnoreConst || type.isConst() == myOther.isConst();
  }

  private boolean sameKind(OCType type) {
    return myOther != null && myOther.getClass() == type.getClass() && sameConst(type);
  }

  public Boolean visitIntType(OCIntType type) {
    return sameKind(type) && type.getTypeName().equals(((OCIntType)myOther).getTypeName());
  }

  public Boolean visitRealType(OCRealType type) {
    return sameKind(type) && type.getTypeName().equals(((OCRealType)myOther).getTypeName());
  }

  public Boolean visitVoidType(OCVoidType type) {
    return sameKind(type);
  }

  public Boolean visitUnknownType(OCUnknownType type) {
    return myOther instanceof OCUnknownType;
  }

  public Boolean visitMagicType(OCMagicType type) {
    return myOther instanceof OCMagicType;
  }

  public Boolean visitAutoType(OCAutoType type) {
    return sameKind(type);
  }

  public Boolean visitReferenceType(OCReferenceType type) {
    return sameKind(type) && type.getName().equals(myOther.getName());
  }

  public Boolean visitPointerType(OCPointerType type) {
    if (!(myOther instanceof OCPointerType) || myOther instanceof OCArrayType || !sameConst(type)) return false;
    OCPointerType other = (OCPointerType)myOther;
    return (myIgnoreARCAttributes || type.getARCAttribute() == other.getARCAttribute()) && same(type.getRefType(), other.getRefType());
  }

  public Boolean visitArrayType(OCArrayType type) {
    if (!(myOther instanceof OCArrayType)) return false;
    OCArrayType other = (OCArrayType)myOther;
    return (myIgnoreArrayLengths || type.getLength() == other.getLength()) && same(type.getRefType(), other.getRefType());
  }

  public Boolean visitFunctionType(OCFunctionType type) {
    if (!sameKind(type)) return false;
    OCFunctionType other = (OCFunctionType)myOther;
    List<OCType> arguments = type.getArgumentTypes();
    List<OCType> otherArguments = other.getArgumentTypes();
    if (!same(type.getReturnType(), other.getReturnType()) || arguments.size() != otherArguments.size()) return false;
    for (int i = 0; i < arguments.size(); i++) {
      OCType argument = arguments.get(i);
      OCType otherArgument = otherArguments.get(i);
      if (myIgnoreParameterConst) {
        argument = argument.cloneWithoutConstModifier();
        otherArgument = otherArgument.cloneWithoutConstModifier();
      }
      if (!same(argument, otherArgument)) return false;
    }
    return true;
  }

  public Boolean visitStructType(OCStructType type) {
    return sameKind(type) && type.getTypeName().equals(((OCStructType)myOther).getTypeName());
  }

  public Boolean visitObjectType(OCObjectType type) {
    return sameKind(type) && type.getClassName().equals(((OCObjectType)myOther).getClassName());
  }

  public Boolean visitIdType(OCIdType type) {
    return myOther instanceof OCIdType && sameConst(type);
  }
}
