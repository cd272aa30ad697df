package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

/**
 * A completion provider of the Objective-C contributors: it gets the position, the same place in
 * the original file and the typed prefix along with the parameters.
 */
public abstract class OCCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
    PsiElement position = parameters.getPosition();
    PsiElement originalPosition = parameters.getOriginalPosition();
    // When either position is null nothing is offered, so subclasses take both as non-null.
    if (position == null || originalPosition == null) return;
    // The prefix is the one the result's matcher holds, e.g. "ar" for "[circle ar".
    addCompletions(position, originalPosition, result.getPrefixMatcher().getPrefix(), parameters, context, result);
  }

  protected abstract void addCompletions(PsiElement position, PsiElement originalPosition, String prefix,
                                         @NotNull CompletionParameters parameters, ProcessingContext context, CompletionResultSet result);
}
