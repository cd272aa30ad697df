package com.jetbrains.objc.psi;

/** A union declaration. */
public interface OCUnion extends OCStructLike {
}
