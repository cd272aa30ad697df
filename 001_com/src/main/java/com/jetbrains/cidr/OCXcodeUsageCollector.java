/*
 * Reports to IntelliJ usage statistics, under the "Xcode" group, whether Xcode is installed and
 * which version it is.
 */
package com.jetbrains.cidr;

import com.intellij.internal.statistic.CollectUsagesException;
import com.intellij.internal.statistic.UsagesCollector;
import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCXcodeUsageCollector extends UsagesCollector {

  @NotNull
  @Override
  public Set<UsageDescriptor> getUsages(@Nullable Project project) throws CollectUsagesException {
    // The project argument is never read, so null is fine; an installed Xcode yields one usage
    // named "Xcode " plus its display version with count 1, otherwise an empty set.
    final Set<UsageDescriptor> usages = Xcode.isInstalled() ? Collections.singleton(new UsageDescriptor("Xcode " + Xcode.getDisplayVersion(), 1)) : Collections.<UsageDescriptor>emptySet();

    return usages;
  }

  @NotNull
  @Override
  public GroupDescriptor getGroupId() {
    return GroupDescriptor.create("Xcode");
  }
}
