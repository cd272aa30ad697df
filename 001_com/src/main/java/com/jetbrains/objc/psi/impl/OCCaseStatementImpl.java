/*
 * Gives a switch label's parts by searching its children: the value expression, the two bounds of
 * a range label written with an ellipsis, and whether the label is a default one.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCCaseStatement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "case value:" or "default:".
 */
public class OCCaseStatementImpl extends OCElementBase implements OCCaseStatement {
  public OCCaseStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitCaseStatement(this);
  }

  @Nullable
  public OCExpression getExpression() {
    return findChildByClass(OCExpression.class);
  }

  @Nullable
  public OCExpression getRangeFirst() {
    // The first bound is the first expression child; a label with no ellipsis has no range, so
    // both bound getters give null even when a value is present.
    return isRange() ? getExpression() : null;
  }

  @Nullable
  public OCExpression getRangeSecond() {
    OCExpression[] values = findChildrenByClass(OCExpression.class);
    return isRange() && values.length > 1 ? values[1] : null;
  }

  public boolean isDefault() {
    return getNode().findChildByType(com.jetbrains.objc.lang.OCTokenTypes.DEFAULT_KEYWORD) != null;
  }

  public boolean isRange() {
    return getNode().findChildByType(com.jetbrains.objc.lang.OCTokenTypes.ELLIPSIS) != null;
  }
}
