/*
 * Types a C++ new-expression as a pointer built from the type element it constructs.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCCppNewExpression;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;

import org.jetbrains.annotations.NotNull;

/**
 * A C++ "new T(...)" or "new T[n]": a pointer to the type constructed (to its element for an
 * array).
 */
public class OCCppNewExpressionImpl extends OCExpressionBase implements OCCppNewExpression {
  public OCCppNewExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitCppNewExpression(this);
  }

  @NotNull
  public OCType getConstructingType() {
    OCTypeElement typeElement = findChildByClass(OCTypeElement.class);
    // Without a parsed type element the unknown type is used, and getType passes it through
    // unwrapped.
    return typeElement == null ? OCUnknownType.INSTANCE : typeElement.getType();
  }

  @NotNull
  @Override
  public OCType getType() {
    OCType type = getConstructingType();
    // The unknown type is returned as is rather than wrapped, so callers can still compare it to
    // the singleton.
    if (type == OCUnknownType.INSTANCE) return type;
    // For an array the element type is pointed to: "new int[n]" gives a pointer to int, not a
    // pointer to an array of int.
    return OCPointerType.to(type instanceof OCArrayType ? ((OCArrayType)type).getRefType() : type);
  }
}
