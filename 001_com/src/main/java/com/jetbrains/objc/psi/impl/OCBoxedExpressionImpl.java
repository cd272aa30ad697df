/*
 * Types a boxed expression by its first child expression.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCBoxedExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A boxed expression, "@(value)": an NSNumber of a number, an NSString of a C string.
 */
public class OCBoxedExpressionImpl extends OCExpressionBase implements OCBoxedExpression {
  public OCBoxedExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitBoxedExpression(this);
  }

  @Nullable
  public OCExpression getOperand() {
    return findChildByClass(OCExpression.class);
  }

  @NotNull
  @Override
  public OCType getType() {
    OCExpression operand = getOperand();
    // An operand whose resolved type is a pointer to char, such as a C string, boxes to NSString;
    // anything else, a missing operand included, boxes to NSNumber.
    boolean string = operand != null && operand.getResolvedType().isPointerToChar();
    // The result is a pointer to the named class.
    return pointerToClass(string ? "NSString" : "NSNumber");
  }
}
