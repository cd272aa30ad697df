// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// Tells the usage view the kind of a usage (<usageTypeProvider>), under which it is grouped.
package com.intellij.usages.impl.rules;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface UsageTypeProvider {
  @Nullable
  UsageType getUsageType(PsiElement element);
}
