// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution;

import javax.swing.Icon;

public abstract class ExecutionTarget {
  public abstract String getId();

  public abstract String getDisplayName();

  public abstract Icon getIcon();

  public abstract boolean canRun(RunnerAndConfigurationSettings configuration);
}
