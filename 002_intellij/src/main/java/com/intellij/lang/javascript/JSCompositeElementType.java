package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

/**
 * The type of a JavaScript tree element built by the parser.
 */
public class JSCompositeElementType extends IElementType {
  public JSCompositeElementType(String debugName) {
    // Every instance belongs to the JavaScript language; the debug name only labels it.
    super(debugName, JavascriptLanguage.INSTANCE);
  }
}
