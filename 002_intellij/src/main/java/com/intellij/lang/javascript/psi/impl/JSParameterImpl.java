/*
 * Tree node for a formal parameter, typed FORMAL_PARAMETER. It reuses the variable node's
 * behaviour but reports no default value and no rest form.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParameter;

public class JSParameterImpl extends JSVariableImpl implements JSParameter {
  public JSParameterImpl() {
    super(JSElementTypes.FORMAL_PARAMETER);
  }

  public JSExpression getInitializer() {
    return null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSParameter(this);
  }

  /** Plain JavaScript has no rest parameters. */
  public boolean isRest() {
    return false;
  }

  /**
   * getInitializer returns null here, so this is false unless a subclass overrides getInitializer.
   */
  public boolean isOptional() {
    return getInitializer() != null;
  }
}
