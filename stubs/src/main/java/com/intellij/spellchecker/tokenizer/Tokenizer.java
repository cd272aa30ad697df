// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiElement;

public abstract class Tokenizer {
  public abstract Token[] tokenize(PsiElement element);
}
