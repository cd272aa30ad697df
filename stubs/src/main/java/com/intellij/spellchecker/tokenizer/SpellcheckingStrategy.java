// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Which elements of a language the spell checker reads (extension "spellchecker.support"):
// comments and named elements by default, nothing else.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

public class SpellcheckingStrategy {
  public static final Tokenizer EMPTY_TOKENIZER = new Tokenizer();
  public static final Tokenizer TEXT_TOKENIZER = new Tokenizer();

  public Tokenizer getTokenizer(PsiElement element) {
    return element instanceof PsiComment || element instanceof PsiNamedElement ? TEXT_TOKENIZER : EMPTY_TOKENIZER;
  }
}
