package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;

/**
 * Base of the Objective-C completion contributors: each registers its providers for the places
 * its patterns describe.
 */
public abstract class OCCompletionContributorBase extends CompletionContributor {
  /**
   * The provider is typed as OCCompletionProvider, so every provider registered here gets the
   * position, the original position and the prefix.
   */
  protected void register(CompletionType type, ElementPattern<? extends PsiElement> place, OCCompletionProvider provider) {
    extend(type, place, provider);
  }
}
