// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

public abstract class CompletionContributor {
  /** Adds the variants of the providers this contributor extends with: none here. */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
  }
}
