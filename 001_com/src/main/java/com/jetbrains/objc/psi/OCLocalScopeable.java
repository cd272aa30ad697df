package com.jetbrains.objc.psi;

/**
 * An element whose declarations are local to it: a function definition, a for loop, a struct.
 */
public interface OCLocalScopeable extends OCElement {
}
