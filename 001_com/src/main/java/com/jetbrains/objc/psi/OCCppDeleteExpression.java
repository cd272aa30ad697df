package com.jetbrains.objc.psi;

/**
 * "delete p" or "delete[] p" in C++.
 */
public interface OCCppDeleteExpression extends OCExpression {
}
