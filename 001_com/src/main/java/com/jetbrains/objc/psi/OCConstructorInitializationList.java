package com.jetbrains.objc.psi;

/** The member initializers of a C++ constructor definition. */
public interface OCConstructorInitializationList extends OCElement {
}
