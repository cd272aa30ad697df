/*
 * Reads a cast's parts from its children and makes the expression's type the written target type,
 * or the unknown type when no type element was parsed.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cast, "(int *)value" or "(__bridge id)pointer": its type is the type in the parentheses.
 */
public class OCCastExpressionImpl extends OCExpressionBase implements OCCastExpression {
  public OCCastExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitCastExpression(this);
  }

  @Nullable
  public OCTypeElement getTypeElement() {
    return findChildByClass(OCTypeElement.class);
  }

  @NotNull
  public OCType getCastType() {
    OCTypeElement typeElement = getTypeElement();
    return typeElement == null ? OCUnknownType.INSTANCE : typeElement.getType();
  }

  /** The "__bridge", "__bridge_transfer" or "__bridge_retained" before the type. */
  @Nullable
  public PsiElement getBridgeCastModifier() {
    // Only children before the type element are scanned, so a bridge keyword is found inside the
    // parentheses ahead of the type; the first child whose text starts with the prefix is
    // returned.
    for (PsiElement child = getFirstChild(); child != null && !(child instanceof OCTypeElement); child = child.getNextSibling()) {
      if (child.getText().startsWith("__bridge")) return child;
    }
    return null;
  }

  /** The expression after the parentheses. */
  @Nullable
  public OCExpression getOperand() {
    OCExpression[] expressions = findChildrenByClass(OCExpression.class);
    // The last expression child is taken because the operand follows the parentheses; with no
    // expression child the result is null.
    return expressions.length == 0 ? null : expressions[expressions.length - 1];
  }

  @NotNull
  @Override
  public OCType getType() {
    // Delegates to getCastType, so an unparsed target type yields the unknown type rather than
    // null.
    return getCastType();
  }
}
