package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSStatement;

/**
 * An ECMAScript 4 import of a class or package.
 */
public interface JSImportStatement extends JSStatement {
}
