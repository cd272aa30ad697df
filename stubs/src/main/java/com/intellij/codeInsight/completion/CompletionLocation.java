// Stand-in for the IDE platform's class of this name: where the variants a weigher weighs are offered.
package com.intellij.codeInsight.completion;

public class CompletionLocation {
  private final CompletionParameters myParameters;

  public CompletionLocation(CompletionParameters parameters) {
    myParameters = parameters;
  }

  public CompletionParameters getCompletionParameters() {
    return myParameters;
  }
}
