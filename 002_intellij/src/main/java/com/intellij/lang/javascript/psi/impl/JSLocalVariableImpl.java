package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSLocalVariable;

/**
 * A variable of a var statement inside a function.
 */
public class JSLocalVariableImpl extends JSVariableImpl implements JSLocalVariable {
  public JSLocalVariableImpl() {
    // Like any variable, but tagged with the local element type.
    super(JSElementTypes.LOCAL_VARIABLE);
  }
}
