package com.jetbrains.objc.psi;

/**
 * The parameter list of a function-like macro's #define.
 */
public interface OCMacroParameterList extends OCElement {
}
