package com.jetbrains.objc.psi;

/**
 * The parameters of a C++ template: "template <typename T>".
 */
public interface OCTemplateParameterList extends OCElement {
}
