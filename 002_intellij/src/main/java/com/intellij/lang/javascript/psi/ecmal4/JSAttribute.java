package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An ECMAScript 4 metadata attribute: [Name(...)] before a declaration.
 */
public interface JSAttribute extends JSElement {
}
