/*
 * Compares two types structurally: it walks the visited type and casts the stored other type to
 * the same class once the classes are known to match. Nested parts, such as a pointer's target or
 * a function's return and argument types, are compared by a fresh visitor carrying the same four
 * flags, so the options hold at every depth. Outside the magic case, two types match only when
 * their runtime classes are exactly the same.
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
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeParameterType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.psi.types.OCVoidType;

/**
 * Tells whether the visited type is the same as another, part by part: pointers, arrays, references
 * and functions by what they are made of. With ignoreConst the const modifiers, with ignoreARC the
 * ARC qualifiers of pointers, with ignoreProtocols the protocols of object types are not compared;
 * with magicMatches a type that depends on template arguments equals any type.
 */
public class OCTypeEqualityVisitor implements OCTypeVisitor<Boolean> {
  private final OCType myOther;
  private final boolean myIgnoreConst;
  private final boolean myIgnoreARC;
  private final boolean myIgnoreProtocols;
  private final boolean myMagicMatches;

  public OCTypeEqualityVisitor(OCType other, boolean ignoreConst, boolean ignoreARC, boolean ignoreProtocols, boolean magicMatches) {
    myOther = other;
    myIgnoreConst = ignoreConst;
    myIgnoreARC = ignoreARC;
    myIgnoreProtocols = ignoreProtocols;
    myMagicMatches = magicMatches;
  }

  /**
   * A new visitor is built for each nested pair because myOther is fixed per instance; the flags
   * pass through unchanged.
   */
  private boolean same(OCType type, OCType other) {
    return type.accept(new OCTypeEqualityVisitor(other, myIgnoreConst, myIgnoreARC, myIgnoreProtocols, myMagicMatches));
  }

  /**
   * The other type is of the visited type's class (or magic, where that matches) with the same const.
   */
  private boolean sameKind(OCType type) {
    // The class comparison is exact, so an OCIdType never matches a plain OCObjectType here, and a
    // null other type yields false. Example: const int against int gives false unless ignoreConst
    // is set.
    return myOther != null && myOther.getClass() == type.getClass() && (myIgnoreConst || myOther.isConst() == type.isConst());
  }

  /**
   * One magic side is enough. OCTypeParameterType reports magic, so T against int is true when
   * magicMatches is set and false otherwise.
   */
  private boolean magic(OCType type) {
    return myMagicMatches && (type.isMagic() || myOther != null && myOther.isMagic());
  }

  public Boolean visitIntType(OCIntType type) {
    // The cast is reached only after sameKind has shown that both are OCIntType, so it cannot
    // fail; the type names are then compared with equals.
    return magic(type) || sameKind(type) && type.getTypeName().equals(((OCIntType)myOther).getTypeName());
  }

  public Boolean visitRealType(OCRealType type) {
    return magic(type) || sameKind(type) && type.getTypeName().equals(((OCRealType)myOther).getTypeName());
  }

  public Boolean visitVoidType(OCVoidType type) {
    return magic(type) || sameKind(type);
  }

  public Boolean visitUnknownType(OCUnknownType type) {
    return magic(type) || sameKind(type);
  }

  public Boolean visitMagicType(OCMagicType type) {
    return magic(type) || sameKind(type);
  }

  public Boolean visitAutoType(OCAutoType type) {
    return magic(type) || sameKind(type);
  }

  public Boolean visitEllipsisReferenceType(OCEllipsisType type) {
    return magic(type) || sameKind(type);
  }

  public Boolean visitTypeParameterType(OCTypeParameterType type) {
    return magic(type) || sameKind(type) && type.getSymbol().equals(((OCTypeParameterType)myOther).getSymbol());
  }

  public Boolean visitReferenceType(OCReferenceType type) {
    return magic(type) || sameKind(type) && type.getReference().equals(((OCReferenceType)myOther).getReference()) &&
                          (myIgnoreProtocols || type.getProtocolNames().equals(((OCReferenceType)myOther).getProtocolNames()));
  }

  /**
   * ARC attributes are compared by identity, then the pointed-to types recursively. Block pointers
   * and arrays reuse this method; the calls compile because both are OCPointerType subclasses.
   */
  public Boolean visitPointerType(OCPointerType type) {
    return magic(type) || sameKind(type) && (myIgnoreARC || type.getARCAttribute() == ((OCPointerType)myOther).getARCAttribute()) &&
                          same(type.getRefType(), ((OCPointerType)myOther).getRefType());
  }

  public Boolean visitBlockPointerType(OCBlockPointerType type) {
    return visitPointerType(type);
  }

  public Boolean visitArrayType(OCArrayType type) {
    // Class, const, ARC and element type are checked first, then the length. Example: int[3]
    // against int[4] passes the pointer part but fails on 3 != 4; with magic on either side, the
    // length check is skipped.
    return visitPointerType(type) && (magic(type) || type.getLength() == ((OCArrayType)myOther).getLength());
  }

  public Boolean visitCppReferenceType(OCCppReferenceType type) {
    return magic(type) || sameKind(type) && same(type.getRefType(), ((OCCppReferenceType)myOther).getRefType());
  }

  /**
   * Argument counts are compared before the loop, so indexing the other list stays in range.
   * Argument names are not compared, so f(int a) equals f(int b).
   */
  public Boolean visitFunctionType(OCFunctionType type) {
    if (magic(type)) return true;
    if (!sameKind(type)) return false;
    OCFunctionType other = (OCFunctionType)myOther;
    if (type.getArgumentTypes().size() != other.getArgumentTypes().size() || !same(type.getReturnType(), other.getReturnType())) return false;
    for (int i = 0; i < type.getArgumentTypes().size(); i++) {
      if (!same(type.getArgumentTypes().get(i), other.getArgumentTypes().get(i))) return false;
    }
    return true;
  }

  public Boolean visitStructType(OCStructType type) {
    // Struct types match when their getStructs results are equal by equals.
    return magic(type) || sameKind(type) && type.getStructs().equals(((OCStructType)myOther).getStructs());
  }

  public Boolean visitObjectType(OCObjectType type) {
    // With ignoreProtocols, only the class names must match, so an object type with protocols
    // equals the same class without them.
    return magic(type) || sameKind(type) && type.getClassName().equals(((OCObjectType)myOther).getClassName()) &&
                          (myIgnoreProtocols || type.getAllProtocols().equals(((OCObjectType)myOther).getAllProtocols()));
  }

  public Boolean visitIdType(OCIdType type) {
    // Reuses the object comparison; sameKind still requires the other type to be an OCIdType as
    // well.
    return visitObjectType(type);
  }
}
