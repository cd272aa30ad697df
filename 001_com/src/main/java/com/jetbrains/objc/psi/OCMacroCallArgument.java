package com.jetbrains.objc.psi;

/**
 * One argument of a function-like macro's call, as written.
 */
public interface OCMacroCallArgument extends OCElement {
}
