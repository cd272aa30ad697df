// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.parsing;

import com.intellij.psi.tree.IElementType;

public abstract class DefaultWhiteSpaceTokenProcessorImpl implements TokenProcessor {
  protected abstract boolean isInSet(IElementType type);

  public boolean isTokenValid(IElementType tokenType) {
    return tokenType != null && isInSet(tokenType);
  }
}
