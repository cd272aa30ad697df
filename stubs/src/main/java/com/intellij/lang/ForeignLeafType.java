// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A token that stands in the tree with no text of the file under it, e.g. a token of a macro's
// expansion: its node is a zero-length leaf that keeps the token's own text as its value.
package com.intellij.lang;

import com.intellij.psi.impl.source.tree.ForeignLeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class ForeignLeafType extends TokenWrapper {
  public ForeignLeafType(IElementType delegate, CharSequence value) {
    super(delegate, value);
  }

  public ASTNode createLeafNode(CharSequence leafText) {
    return new ForeignLeafPsiElement(this, getValue());
  }
}
