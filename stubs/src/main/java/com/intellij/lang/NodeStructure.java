// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface NodeStructure<T> {
  int getStartOffset(T node);

  int getEndOffset(T node);

  IElementType getTokenType(T node);
}
