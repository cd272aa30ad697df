// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A searcher that Find Usages asks (<customUsageSearcher>) for the usages of an element that no
// reference stands for.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.usages.Usage;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public abstract class CustomUsageSearcher {
  public abstract void processElementUsages(@NotNull PsiElement element, @NotNull Processor<Usage> processor, @NotNull FindUsagesOptions options);
}
