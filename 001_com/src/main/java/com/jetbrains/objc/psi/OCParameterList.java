package com.jetbrains.objc.psi;

/**
 * The parameters of a function or block in parentheses: "(int x, char *name)".
 */
public interface OCParameterList extends OCElement {
}
