/*
 * An expression type that declares no members beyond those of OCExpression.
 */
package com.jetbrains.objc.psi;

public interface OCCppTypeidExpression extends OCExpression {
}
