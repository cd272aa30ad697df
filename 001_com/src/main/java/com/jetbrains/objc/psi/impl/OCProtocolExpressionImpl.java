/*
 * Types an "@protocol(Name)" expression as a pointer to the Protocol class; the named protocol is
 * reachable through the type element child.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCProtocolExpression;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "@protocol(Name)": the protocol object, a Protocol pointer.
 */
public class OCProtocolExpressionImpl extends OCExpressionBase implements OCProtocolExpression {
  public OCProtocolExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitProtocolExpression(this);
  }

  @Nullable
  public OCTypeElement getTypeElement() {
    // Null when the parentheses hold no type element.
    return findChildByClass(OCTypeElement.class);
  }

  @NotNull
  @Override
  public OCType getType() {
    // The named protocol plays no part here: every such expression has this same type.
    return pointerToClass("Protocol");
  }
}
