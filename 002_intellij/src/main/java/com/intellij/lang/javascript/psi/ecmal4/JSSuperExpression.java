package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSExpression;

/**
 * super in an ECMAScript 4 class, as the callee of the super constructor call or the qualifier of
 * a super method call.
 */
public interface JSSuperExpression extends JSExpression {
}
