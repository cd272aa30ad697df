package com.jetbrains.objc.psi;

<<<<<<< HEAD
/** A statement of a function or method body. */
=======


/**
 * A statement of a function or method body.
 */
>>>>>>> i7
public interface OCStatement extends OCElement {
}
