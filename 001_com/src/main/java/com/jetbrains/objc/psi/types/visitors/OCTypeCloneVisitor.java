/*
 * Produces a copy of a type in which each pointer, block pointer, array, C++ reference and
 * function is rebuilt around the visited versions of its inner types. A subclass that overrides
 * one leaf kind therefore has its change applied at every depth. Leaf types come back as the same
 * object. The dropConst flag affects only the rebuilt composite types.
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
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.psi.types.OCVoidType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds a type from its parts: pointers, arrays and functions are rebuilt around the visited
 * types they contain, all other types are kept. Subclasses override the kinds they change.
 */
public class OCTypeCloneVisitor implements OCTypeVisitor<OCType> {
  private final boolean myDropConst;

  /**
   * With dropConst, the rebuilt pointers, arrays and functions lose their const modifier.
   */
  public OCTypeCloneVisitor(boolean dropConst) {
    myDropConst = dropConst;
  }

  /**
   * Restores const on a rebuilt type when the original had it and dropConst is off; the isConst
   * check avoids cloning a result that already carries const. Example: for a const pointer, if
   * OCPointerType.to returns a non-const pointer, it is cloned with const; with dropConst it stays
   * as returned.
   */
  private OCType withConst(OCType original, OCType result) {
    return original.isConst() && !myDropConst && !result.isConst() ? result.cloneWithConstModifier() : result;
  }

  /**
   * Leaf types are returned unchanged, so a const int stays const even when dropConst is set.
   */
  public OCType visitIntType(OCIntType type) {
    return type;
  }

  public OCType visitRealType(OCRealType type) {
    return type;
  }

  public OCType visitVoidType(OCVoidType type) {
    return type;
  }

  public OCType visitUnknownType(OCUnknownType type) {
    return type;
  }

  public OCType visitMagicType(OCMagicType type) {
    return type;
  }

  public OCType visitAutoType(OCAutoType type) {
    return type;
  }

  public OCType visitReferenceType(OCReferenceType type) {
    return type;
  }

  public OCType visitStructType(OCStructType type) {
    return type;
  }

  public OCType visitObjectType(OCObjectType type) {
    return type;
  }

  public OCType visitIdType(OCIdType type) {
    return type;
  }

  public OCType visitPointerType(OCPointerType type) {
    // The original pointer's ARC attribute is carried over to the rebuilt pointer.
    return withConst(type, OCPointerType.to(type.getRefType().accept(this), type.getARCAttribute()));
  }

  public OCType visitArrayType(OCArrayType type) {
    // Length and ARC attribute are copied; only the element type is visited.
    return withConst(type, OCArrayType.to(type.getRefType().accept(this), type.getLength(), type.getARCAttribute()));
  }

  public OCType visitFunctionType(OCFunctionType type) {
    // Each argument is visited in order, so the new list lines up with the reused argument names.
    List<OCType> arguments = new ArrayList<OCType>(type.getArgumentTypes().size());
    for (OCType argument : type.getArgumentTypes()) {
      arguments.add(argument.accept(this));
    }
    // Const is passed to the constructor directly instead of going through withConst.
    return new OCFunctionType(type.getReturnType().accept(this), arguments, type.getArgumentNames(), type.isConst() && !myDropConst);
  }

  public OCType visitBlockPointerType(OCBlockPointerType type) {
    return withConst(type, OCBlockPointerType.to(type.getRefType().accept(this), type.getARCAttribute()));
  }

  public OCType visitCppReferenceType(OCCppReferenceType type) {
    // Rebuilt around the visited target without withConst, so no const is added back here.
    return OCCppReferenceType.to(type.getRefType().accept(this));
  }

  public OCType visitEllipsisReferenceType(OCEllipsisType type) {
    return type;
  }

  public OCType visitTypeParameterType(OCTypeParameterType type) {
    return type;
  }
}
