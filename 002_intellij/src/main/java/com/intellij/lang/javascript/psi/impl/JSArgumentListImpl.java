/*
 * Argument list of a call. It returns its argument expressions and routes JavaScript visitors to
 * visitJSArgumentList.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;

public class JSArgumentListImpl extends JSElementImpl implements JSArgumentList {
  public JSArgumentListImpl() {
    super(JSElementTypes.ARGUMENT_LIST);
  }

  /**
   * Only direct expression children count, in source order: f(a, g(b)) gives [a, g(b)], and f()
   * gives an empty array.
   */
  public JSExpression[] getArguments() {
    return findChildrenByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSArgumentList(this);
  }
}
