package com.intellij.lang.javascript.psi;

/**
 * A number, string, regular expression, null, true or false.
 */
public interface JSLiteralExpression extends JSExpression {
}
