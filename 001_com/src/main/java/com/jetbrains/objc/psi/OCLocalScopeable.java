package com.jetbrains.objc.psi;

/**
 * An element that opens a local scope of its own, as a function definition or a for statement.
 */
public interface OCLocalScopeable extends OCElement {
}
