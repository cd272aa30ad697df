package com.jetbrains.objc.psi;

/**
 * A subscript: an array (or pointer) expression and its index in brackets.
 */
public interface OCArraySelectionExpression extends OCExpression {
  OCExpression getIndexExpression();
}
