package com.jetbrains.objc.psi;

/**
 * An entry of a C++ constructor's initializer list: "x(0)" in "Point() : x(0) {}".
 */
public interface OCConstructorFieldInitializer extends OCElement {
}
