// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface TokenType {
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE", null);
  IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER", null);
  IElementType ERROR_ELEMENT = new IElementType("ERROR_ELEMENT", null);
}
