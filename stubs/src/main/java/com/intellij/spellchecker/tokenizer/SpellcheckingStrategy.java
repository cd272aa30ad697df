// Stand-in for the IDE platform's class of this name: only the members this project calls.
// What of a language's elements the spell checker checks; the descriptor registers each as
// <spellchecker.support language="..." implementationClass="..."/>.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.spellchecker.inspections.SplitterFactory;

public class SpellcheckingStrategy {
  public static final Tokenizer EMPTY_TOKENIZER = new Tokenizer() {
    public Token[] tokenize(PsiElement element) {
      return new Token[0];
    }
  };

  /** The element's text by its words. */
  public static final Tokenizer TEXT_TOKENIZER = new Tokenizer() {
    public Token[] tokenize(PsiElement element) {
      return new Token[]{new Token(element, SplitterFactory.getInstance().getStringLiteralSplitter())};
    }
  };

  /** Comments by their words, names by their parts; nothing else. */
  public Tokenizer getTokenizer(PsiElement element) {
    if (element instanceof PsiComment) return TEXT_TOKENIZER;
    if (element instanceof PsiNamedElement) {
      return new Tokenizer() {
        public Token[] tokenize(PsiElement element) {
          return new Token[]{new Token(element, true, SplitterFactory.getInstance().getIdentifierSplitter())};
        }
      };
    }
    return EMPTY_TOKENIZER;
  }
}
