// Stand-in for the IDE platform's class of this name: only the members this project calls.
// What of a language's elements the spell checker checks; the descriptor registers each as
// <spellchecker.support language="..." implementationClass="..."/>.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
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

  /** Comments by their words, the name of a declaration by its parts; nothing else. */
  public Tokenizer getTokenizer(PsiElement element) {
    if (element instanceof PsiComment) return TEXT_TOKENIZER;
    if (element instanceof PsiNameIdentifierOwner) {
      return new Tokenizer() {
        public Token[] tokenize(PsiElement element) {
          PsiElement identifier = ((PsiNameIdentifierOwner)element).getNameIdentifier();
          if (identifier == null) return new Token[0];
          int offset = identifier.getTextRange().getStartOffset() - element.getTextRange().getStartOffset();
          return new Token[]{new Token(element, identifier.getText(), true, offset, SplitterFactory.getInstance().getIdentifierSplitter())};
        }
      };
    }
    return EMPTY_TOKENIZER;
  }
}
