package com.jetbrains.objc.psi;

/**
 * A preprocessor directive other than #define, #undef and #include: #if, #ifdef, #pragma, ...
 */
public interface OCDirective extends OCElement {
}
