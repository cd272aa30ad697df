package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * Completes the name being typed: the variables, parameters and functions in scope and the
 * globals of the predefined libraries, or after a qualifier its object's properties and its
 * type's members.
 */
public class JSCompletionContributor extends CompletionContributor {
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    int offset = parameters.getOffset();
    PsiElement position = offset > 0 ? parameters.getOriginalFile().findElementAt(offset - 1) : null;
    JSReferenceExpression reference = PsiTreeUtil.getParentOfType(position, JSReferenceExpression.class, false);
    if (reference == null) return;
    for (String name : JSResolveUtil.getVariants(reference)) result.addElement(LookupElementBuilder.create(name));
  }
}
