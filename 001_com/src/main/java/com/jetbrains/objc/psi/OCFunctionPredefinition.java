package com.jetbrains.objc.psi;

/**
 * A function declared without a body, as in "double twice(double value);"; its declarator names
 * the function.
 */
public interface OCFunctionPredefinition extends OCDeclaration {
}
