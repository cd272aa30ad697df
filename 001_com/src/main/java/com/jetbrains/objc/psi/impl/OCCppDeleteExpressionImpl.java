/*
 * PSI node for a C++ delete expression, which dispatches to its own visitor method and reports a
 * fixed result type.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCCppDeleteExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCVoidType;

import org.jetbrains.annotations.NotNull;

public class OCCppDeleteExpressionImpl extends OCExpressionBase implements OCCppDeleteExpression {
  public OCCppDeleteExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public OCType getType() {
    // A delete expression yields no value, so its type is void whatever its operand is.
    return OCVoidType.INSTANCE;
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitCppDeleteExpression(this);
  }
}
