/*
 * Token type bound to JavascriptLanguage.INSTANCE under the given debug name.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

/**
 * A JavaScript token type.
 */
public class JSElementType extends IElementType {
  public JSElementType(String debugName) {
    super(debugName, JavascriptLanguage.INSTANCE);
  }
}
