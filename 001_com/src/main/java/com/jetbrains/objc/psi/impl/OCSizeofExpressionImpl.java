package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCSizeofExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;

/**
 * "sizeof(type)", "sizeof expression" or "alignof(type)": a size, of the type size_t is, an
 * unsigned long.
 */
public class OCSizeofExpressionImpl extends OCExpressionBase implements OCSizeofExpression {
  public OCSizeofExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitSizeofExpression(this);
  }

  @NotNull
  @Override
  public OCType getType() {
    // Fixed for every operand: the size is neither computed nor taken from the operand's type.
    return new OCIntType("unsigned long");
  }
}
