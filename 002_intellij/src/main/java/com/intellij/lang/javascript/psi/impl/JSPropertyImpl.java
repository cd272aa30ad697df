/*
 * Tree node for an object literal property, typed PROPERTY. The named element base handles its
 * name, and its value is looked up among its JSExpression children.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSProperty;

public class JSPropertyImpl extends JSNamedElementImpl implements JSProperty {
  public JSPropertyImpl() {
    super(JSElementTypes.PROPERTY);
  }

  public JSExpression getValue() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSProperty(this);
  }
}
