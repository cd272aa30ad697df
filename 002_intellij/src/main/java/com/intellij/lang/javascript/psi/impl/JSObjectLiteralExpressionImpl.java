/*
 * Tree node for an object literal, typed OBJECT_LITERAL_EXPRESSION, whose properties are read from
 * its JSProperty children each time they are asked for.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;

public class JSObjectLiteralExpressionImpl extends JSElementImpl implements JSObjectLiteralExpression {
  public JSObjectLiteralExpressionImpl() {
    super(JSElementTypes.OBJECT_LITERAL_EXPRESSION);
  }

  public JSProperty[] getProperties() {
    return findChildrenByClass(JSProperty.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSObjectLiteralExpression(this);
  }

  /**
   * Asks for one JSProperty child rather than all of them, as getProperties does.
   */
  public JSProperty getFirstProperty() {
    return findChildByClass(JSProperty.class);
  }
}
