package com.jetbrains.objc.psi;



/**
 * A statement of a function or method body.
 */
public interface OCStatement extends OCElement {
}
