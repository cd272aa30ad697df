package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The extends or implements list of an ECMAScript 4 class.
 */
public interface JSReferenceList extends JSElement {
}
