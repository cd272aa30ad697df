// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.parsing;

import com.intellij.psi.tree.IElementType;

public interface TokenProcessor {
  boolean isTokenValid(IElementType tokenType);
}
