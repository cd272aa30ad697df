package com.jetbrains.objc.psi;

/** The parameter list of a C++ template. */
public interface OCTemplateParameterList extends OCElement {
}
