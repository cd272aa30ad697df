/*
 * Tree node for a parameter list, typed PARAMETER_LIST. Its parameters are its JSParameter
 * children, collected afresh on each getParameters call, and visitors are dispatched to
 * visitJSParameterList.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;

public class JSParameterListImpl extends JSElementImpl implements JSParameterList {
  public JSParameterListImpl() {
    super(JSElementTypes.PARAMETER_LIST);
  }

  public JSParameter[] getParameters() {
    return findChildrenByClass(JSParameter.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSParameterList(this);
  }
}
