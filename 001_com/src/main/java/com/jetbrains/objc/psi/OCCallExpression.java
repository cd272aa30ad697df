package com.jetbrains.objc.psi;

/**
 * A function call: the called expression and its arguments in parentheses.
 */
public interface OCCallExpression extends OCExpression {
}
