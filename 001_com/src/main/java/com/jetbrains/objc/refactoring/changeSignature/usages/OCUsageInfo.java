package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;

import org.jetbrains.annotations.NotNull;

/**
 * A usage of a callable whose signature changes: it rewrites itself for the change. Usages are
 * processed by rank, the highest first.
 */
public abstract class OCUsageInfo<T extends PsiElement> extends UsageInfo {
  protected OCUsageInfo(@NotNull T element) {
    super(element);
  }

  protected OCUsageInfo(@NotNull PsiReference reference) {
    super(reference);
  }

  /**
   * The default rank is 0; a subclass returns more to be processed before the others.
   */
  public int getUsageRank() {
    return 0;
  }

  /** Rewrites the usage; false when the change leaves it as it is. */
  public abstract boolean processUsage(OCChangeInfo changeInfo, T element, Project project);

  /**
   * The cast to T is unchecked, so an element of the wrong class only fails inside the subclass's
   * override.
   */
  public boolean processUsage(OCChangeInfo changeInfo, Project project) {
    //noinspection unchecked
    return processUsage(changeInfo, (T)getElement(), project);
  }
}
