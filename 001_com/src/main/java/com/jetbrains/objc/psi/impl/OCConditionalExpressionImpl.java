/*
 * PSI implementation of the ternary conditional expression. Its three operands are found by one
 * scan over the node's direct AST children, which treats the '?' and ':' tokens as segment
 * boundaries. getType builds on the two branch getters: it strips C++ reference types, prefers an
 * object-pointer branch when the other branch is nil-like, and otherwise asks the first branch
 * type for a common type with the second.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCExpressionEvaluator;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCConditionalExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCConditionalExpressionImpl extends OCExpressionBase implements OCConditionalExpression {
  public OCConditionalExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public OCExpression getCondition() {
    final OCExpression cond = findExpression(0);
    assert cond != null;
    return cond;
  }

  @Override
  public OCExpression getPositiveExpression() {
    return findExpression(1);
  }

  @Override
  public OCExpression getNegativeExpression() {
    return findExpression(2);
  }

  // index 0 is the condition, 1 the expression after '?', 2 the expression after ':'
  @Nullable
  private OCExpression findExpression(int index) {
    // count tracks the segment being scanned: 0 before '?', 1 between '?' and ':', 2 after ':'.
    // The first expression child seen while count equals index is returned. For 'a ? b : c' with
    // index 1, a is skipped, '?' moves count to 1, and b is returned.
    int count = 0;
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      final IElementType t = node.getElementType();
      if (OCElementTypes.EXPRESSIONS.contains(t)) {
        if (count == index) {
          return (OCExpression)node.getPsi();
        }
      }
      if (count == 0 && t == OCTokenTypes.QUEST) {
        count = 1;
      }
      else if (count == 1 && t == OCTokenTypes.COLON) {
        count = 2;
      }
    }
    return null;
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitConditionalExpression(this);
  }

  @NotNull
  @Override
  public OCType getType() {
    final OCExpression e1 = getPositiveExpression();
    final OCExpression e2 = getNegativeExpression();
    // A branch missing from an incomplete parse gives the unknown type.
    if (e1 == null || e2 == null) {
      return OCUnknownType.INSTANCE;
    }
    OCType t1 = e1.getResolvedType();
    OCType t2 = e2.getResolvedType();
    final boolean twoRefs = t1 instanceof OCCppReferenceType && t2 instanceof OCCppReferenceType;
    if (t1 instanceof OCCppReferenceType) {
      t1 = ((OCCppReferenceType)t1).getRefType();
    }
    if (t2 instanceof OCCppReferenceType) {
      t2 = ((OCCppReferenceType)t2).getRefType();
    }
    // In 'x ? obj : nil' the pointer branch's type wins over a common-type computation.
    if (t1.isPointerToObjectCompatible() && OCExpressionEvaluator.isLikeNil(e2)) {
      return t1;
    }
    if (t2.isPointerToObjectCompatible() && OCExpressionEvaluator.isLikeNil(e1)) {
      return t2;
    }
    final OCType type = t1.getLeastCommonType(t2, this);
    // The result is wrapped as a reference again only when both branches were references.
    return twoRefs ? OCCppReferenceType.to(type) : type;
  }
}
