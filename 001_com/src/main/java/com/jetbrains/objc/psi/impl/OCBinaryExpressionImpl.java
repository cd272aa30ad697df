package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A binary operation.
 */
public class OCBinaryExpressionImpl extends OCExpressionBase implements OCBinaryExpression {
  public OCBinaryExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitBinaryExpression(this);
  }

  @Nullable
  public OCExpression getLeft() {
    List<OCExpression> expressions = getChildExpressions();
    return expressions.size() > 0 ? expressions.get(0) : null;
  }

  @Nullable
  public OCExpression getRight() {
    List<OCExpression> expressions = getChildExpressions();
    return expressions.size() > 1 ? expressions.get(1) : null;
  }

  @Nullable
  public OCElementType getOperationSign() {
    return getChildTokenType(OCTokenTypes.BINARY_OPERATIONS);
  }
}
