package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSNamedElement;

/**
 * A declaration known from the index, before its file is parsed.
 */
public interface JSNamedElementProxy extends JSNamedElement {
  /**
   * The index record this declaration comes from.
   */
  JSNamedElementIndexItem getIndexItem();
}
