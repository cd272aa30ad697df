// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A node of the light tree a builder makes: its type and its place in the text.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface LighterASTNode {
  IElementType getTokenType();

  int getStartOffset();

  int getEndOffset();
}
