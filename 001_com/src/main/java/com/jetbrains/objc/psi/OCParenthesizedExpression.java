/*
 * PSI for a parenthesized expression and its possibly missing inner operand.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An expression in parentheses.
 */
public interface OCParenthesizedExpression extends OCExpression {
  @Nullable
  OCExpression getOperand();
}
