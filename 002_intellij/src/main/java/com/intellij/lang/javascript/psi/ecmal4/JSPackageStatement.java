package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSStatement;

/**
 * An ECMAScript 4 package block.
 */
public interface JSPackageStatement extends JSStatement {
}
