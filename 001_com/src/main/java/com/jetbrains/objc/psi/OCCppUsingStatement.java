package com.jetbrains.objc.psi;

/** A C++ using declaration or using directive. */
public interface OCCppUsingStatement extends OCStatement {
}
