package com.jetbrains.objc.lang.spellchecker;

import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.Tokenizer;
import com.jetbrains.objc.psi.OCPropertyAttribute;
import com.jetbrains.objc.psi.OCStructLike;

import org.jetbrains.annotations.NotNull;

public class OCSpellCheckerStrategy extends SpellcheckingStrategy {

  @Override
  @NotNull
  public Tokenizer getTokenizer(PsiElement element) {
    // Struct-like elements that are not declarations get the empty tokenizer, so their names are
    // not spellchecked at the use site; nor are a property's attributes, words of the language.
    if (element instanceof OCStructLike && !((OCStructLike)element).isDeclaration() || element instanceof OCPropertyAttribute) {
      Tokenizer tokenizer = EMPTY_TOKENIZER;
      if (tokenizer != null) {
        return tokenizer;
      }
    }
    else {
      Tokenizer tokenizer = super.getTokenizer(element);
      if (tokenizer != null) {
        return tokenizer;
      }
    }
    // Reached only if the superclass returns null, turning the non-null contract into an immediate
    // failure.
    throw new IllegalStateException(
      "@NotNull method com/jetbrains/objc/lang/spellchecker/OCSpellCheckerStrategy.getTokenizer must not return null");
  }
}
