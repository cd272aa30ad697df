package com.jetbrains.objc.psi;

/**
 * The member initializers of a C++ constructor: ": x(1), y(2)".
 */
public interface OCConstructorInitializationList extends OCElement {
}
