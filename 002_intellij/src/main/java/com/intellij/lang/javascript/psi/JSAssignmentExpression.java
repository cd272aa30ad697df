package com.intellij.lang.javascript.psi;

/**
 * left = right, and the compound assignments.
 */
public interface JSAssignmentExpression extends JSBinaryExpression {
}
