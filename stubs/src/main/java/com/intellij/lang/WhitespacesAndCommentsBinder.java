// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import java.util.List;

public interface WhitespacesAndCommentsBinder {
  interface TokenTextGetter {
    CharSequence get(int i);
  }

  int getEdgePosition(List<IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter);
}
