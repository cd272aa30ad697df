package com.jetbrains.objc.psi;

/** An element that opens a scope of local declarations. */
public interface OCLocalScopeable extends OCElement {
}
