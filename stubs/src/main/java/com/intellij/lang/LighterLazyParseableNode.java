// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A light node whose text is parsed when its children are asked for.
package com.intellij.lang;

import com.intellij.psi.PsiFile;

public interface LighterLazyParseableNode extends LighterASTNode {
  PsiFile getContainingFile();

  CharSequence getText();
}
