package com.jetbrains.objc.psi;

/**
 * One "field(value)" of a C++ constructor initialization list.
 */
public interface OCConstructorFieldInitializer extends OCElement {
}
