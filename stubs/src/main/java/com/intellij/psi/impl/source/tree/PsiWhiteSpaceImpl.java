// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;

public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public PsiWhiteSpaceImpl(CharSequence text) {
    super(TokenType.WHITE_SPACE, text);
  }

  /** Whitespace belongs to the language of the tree it stands in. */
  public Language getLanguage() {
    return getParent() == null ? null : getParent().getLanguage();
  }

  public void accept(PsiElementVisitor visitor) {
    visitor.visitWhiteSpace(this);
  }
}
