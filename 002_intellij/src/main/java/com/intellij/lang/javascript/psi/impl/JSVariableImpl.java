/*
 * A declared variable node whose initializer, initializer text and type all come from its first
 * JSExpression child. The type is evaluated through JSResolveUtil and not declared.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;

public class JSVariableImpl extends JSNamedElementImpl implements JSVariable {
  public JSVariableImpl() {
    super(JSElementTypes.VARIABLE);
  }

  /**
   * For subclasses that are variables under an element type other than VARIABLE.
   */
  protected JSVariableImpl(com.intellij.psi.tree.IElementType type) {
    super(type);
  }

  /**
   * var s = "a" gives the String type through JSResolveUtil's literal rule. var s; gives NO_TYPE,
   * which JSResolveUtil reports as an unknown type, as it also does for a self-referring var x =
   * x.y.
   */
  public JSType getType() {
    JSExpression initializer = getInitializer();
    return initializer == null ? JSType.NO_TYPE : JSResolveUtil.getExpressionType(initializer);
  }

  public JSAttributeList getAttributeList() {
    return findChildByClass(JSAttributeList.class);
  }

  public JSExpression getInitializer() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSVariable(this);
  }

  /** Plain JavaScript declares no types. */
  public String getTypeString() {
    return null;
  }

  /**
   * Null, not an empty string, when the variable has no initializer.
   */
  public String getInitializerText() {
    JSExpression initializer = getInitializer();
    return initializer == null ? null : initializer.getText();
  }
}
