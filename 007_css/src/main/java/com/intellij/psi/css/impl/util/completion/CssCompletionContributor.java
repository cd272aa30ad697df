/*
 * Feeds completion: each request builds CSS completion data and adds every variant it finds at the
 * caret offset of the original file to the result set.
 */
package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;

/**
 * Joins the CSS completion data to the completion host.
 */
public class CssCompletionContributor extends CompletionContributor {
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    // A new data object on each call; it keeps no state between requests.
    for (LookupElement element : new CssCompletionData().getVariants(parameters.getOriginalFile(), parameters.getOffset())) {
      result.addElement(element);
    }
  }
}
