package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operator with one operand: a unary operation, or an increment or decrement before or after
 * its operand.
 */
public abstract class OCUnaryOperationBase extends OCExpressionBase {
  protected OCUnaryOperationBase(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public OCElementType getOperationSign() {
    return getChildTokenType(OCTokenTypes.UNARY_OPERATIONS);
  }

  @Nullable
  public OCExpression getOperand() {
    return findChildByClass(OCExpression.class);
  }
}
