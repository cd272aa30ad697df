/*
 * Indexed access a[i]: the qualifier and the index are the first and second direct expression
 * children.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;

public class JSIndexedPropertyAccessExpressionImpl extends JSElementImpl implements JSIndexedPropertyAccessExpression {
  public JSIndexedPropertyAccessExpressionImpl() {
    super(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION);
  }

  public JSExpression getQualifier() {
    JSExpression[] expressions = findChildrenByClass(JSExpression.class);
    // For a[b][c] the outer node's expression children are a[b] and c, so the qualifier is a[b];
    // null if there is none.
    return expressions.length > 0 ? expressions[0] : null;
  }

  public JSExpression getIndexExpression() {
    JSExpression[] expressions = findChildrenByClass(JSExpression.class);
    // The index, c above; null when there are fewer than two expressions.
    return expressions.length > 1 ? expressions[1] : null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSIndexedPropertyAccessExpression(this);
  }
}
