/*
 * Gives a typeid expression a fixed type built from the text of the standard type-info name,
 * whatever its operand is; the operand is never looked at.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCCppTypeidExpression;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;

/**
 * A C++ "typeid(type or expression)": the std::type_info of it.
 */
public class OCCppTypeidExpressionImpl extends OCExpressionBase implements OCCppTypeidExpression {
  public OCCppTypeidExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public OCType getType() {
    return OCReferenceType.fromText("std::type_info");
  }
}
