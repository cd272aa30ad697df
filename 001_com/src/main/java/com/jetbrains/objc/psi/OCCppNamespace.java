package com.jetbrains.objc.psi;

/**
 * A C++ "namespace name { ... }".
 */
public interface OCCppNamespace extends OCElement {
}
