package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A declaration that may carry an attribute list.
 */
public interface JSAttributeListOwner extends JSElement {
  /**
   * The attributes of the declaration; a declaration may carry none.
   */
  JSAttributeList getAttributeList();
}
