package com.jetbrains.objc.psi;

/**
 * A C++ "new" expression: "new Point(1, 2)".
 */
public interface OCCppNewExpression extends OCExpression {
}
