// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.internal.statistic;

import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.project.Project;

import java.util.Set;

public abstract class AbstractApplicationUsagesCollector extends UsagesCollector {
  public abstract Set<UsageDescriptor> getProjectUsages(Project project) throws CollectUsagesException;

  public Set<UsageDescriptor> getUsages(Project project) throws CollectUsagesException {
    return getProjectUsages(project);
  }
}
