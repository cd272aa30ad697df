package com.jetbrains.objc.psi;

/**
 * One parameter of a parameter list or a template parameter list, as "int count".
 */
public interface OCParameterDeclaration extends OCDeclaration {
}
