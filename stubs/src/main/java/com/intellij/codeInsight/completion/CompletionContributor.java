// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

public abstract class CompletionContributor {
  public abstract void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result);
}
