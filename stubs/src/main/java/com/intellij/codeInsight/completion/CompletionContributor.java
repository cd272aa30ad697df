// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

public abstract class CompletionContributor {
  /** Adds the variants of the providers this contributor extends with (extend()). */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    fillExtendedVariants(parameters, result);
  }

  private final java.util.List<Object[]> myProviders = new java.util.ArrayList<Object[]>();

  /** Adds the provider for the completion type at positions the pattern accepts. */
  public void extend(CompletionType type, com.intellij.patterns.ElementPattern<? extends com.intellij.psi.PsiElement> place,
                     CompletionProvider<CompletionParameters> provider) {
    myProviders.add(new Object[]{type, place, provider});
  }

  /** The variants of the providers extended with whose type and pattern fit the parameters. */
  @SuppressWarnings("unchecked")
  private void fillExtendedVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Object[] provider : myProviders) {
      com.intellij.util.ProcessingContext context = new com.intellij.util.ProcessingContext();
      if (provider[0] == parameters.getCompletionType() &&
          ((com.intellij.patterns.ElementPattern<?>)provider[1]).accepts(parameters.getPosition(), context)) {
        ((CompletionProvider<CompletionParameters>)provider[2]).addCompletionVariants(parameters, context, result);
      }
    }
  }
}
