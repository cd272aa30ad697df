package com.intellij.lang.javascript.psi;

/**
 * expressions separated by commas.
 */
public interface JSCommaExpression extends JSExpression {
}
