/*
 * Reports the application-wide debugger choice as a usage statistic. getUsages returns one
 * descriptor named after the debugger currently selected in the global debugger settings, with
 * count 1, and getGroupId files it under the "Debugger" group. The project argument is not read,
 * so the result is the same for any project, including null.
 */
package com.jetbrains.cidr;

import com.intellij.internal.statistic.CollectUsagesException;
import com.intellij.internal.statistic.UsagesCollector;
import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.debugger.OCDebuggerSettings;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCDebuggerUsageCollector extends UsagesCollector {

  @NotNull
  @Override
  public Set<UsageDescriptor> getUsages(@Nullable final Project project) throws CollectUsagesException {
    // A singleton set, so each call yields exactly one usage.
    final Set<UsageDescriptor> debuggerNames =
      Collections.singleton(new UsageDescriptor(OCDebuggerSettings.getInstance().getDebugger().getName(), 1));
    if (debuggerNames == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCDebuggerUsageCollector.getUsages must not return null");
    }
    return debuggerNames;
  }

  @NotNull
  @Override
  public GroupDescriptor getGroupId() {
    final GroupDescriptor descriptor = GroupDescriptor.create("Debugger");
    if (descriptor == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCDebuggerUsageCollector.getGroupId must not return null");
    }
    return descriptor;
  }
}
