package com.intellij.lang.javascript.psi.resolve;

/**
 * A variable that the language gives without a declaration in the source (such as arguments):
 * it has no place in a file, so it is its own scope.
 */
public abstract class ImplicitJSVariableImpl implements com.intellij.lang.javascript.psi.JSVariable {
}
