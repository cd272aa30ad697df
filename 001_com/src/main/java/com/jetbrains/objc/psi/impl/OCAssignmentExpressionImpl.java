/*
 * Exposes an assignment's target, value and operator from its child nodes, and gives the whole
 * expression the type of its target.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An assignment.
 */
public class OCAssignmentExpressionImpl extends OCExpressionBase implements OCAssignmentExpression {
  public OCAssignmentExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitAssignmentExpression(this);
  }

  @Nullable
  public OCExpression getReceiverExpression() {
    List<OCExpression> expressions = getChildExpressions();
    // The first child expression is the target; null when the assignment has no expressions yet.
    return expressions.size() > 0 ? expressions.get(0) : null;
  }

  @Nullable
  public OCExpression getSourceExpression() {
    List<OCExpression> expressions = getChildExpressions();
    // The second child expression is the assigned value; null when only the target was parsed.
    return expressions.size() > 1 ? expressions.get(1) : null;
  }

  /** The type of the receiver it assigns to. */
  @NotNull
  @Override
  public OCType getType() {
    OCExpression receiver = getReceiverExpression();
    // Without a target, the base class's type is used.
    return receiver != null ? receiver.getType() : super.getType();
  }

  @Nullable
  public OCElementType getOperationSign() {
    // The operator token from the assignment set, such as "=" or "+=", or null when none is
    // present.
    return getChildTokenType(OCTokenTypes.ASSIGNMENT_OPERATIONS);
  }
}
