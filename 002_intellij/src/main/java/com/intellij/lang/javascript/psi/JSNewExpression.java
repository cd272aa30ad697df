package com.intellij.lang.javascript.psi;

/**
 * new Constructor(arguments).
 */
public interface JSNewExpression extends JSCallExpression {
}
