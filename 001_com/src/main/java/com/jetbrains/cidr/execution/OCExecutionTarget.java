/*
 * Wraps a BuildDestination as an IDE execution target, and takes the id and display name from it;
 * the target has no icon. The static helpers get a destination out of any execution target.
 * getDestination returns null when there is none, and getDestinationSafe throws an
 * ExecutionException whose message tells a missing target apart from an unsupported one.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.jetbrains.cidr.OCBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCExecutionTarget extends ExecutionTarget {
  @NotNull
  private final BuildDestination myDestination;

  public OCExecutionTarget(@NotNull BuildDestination destination) {
    myDestination = destination;
  }

  @Override
  @NotNull
  public String getId() {
    return myDestination.getId();
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return myDestination.getDisplayName();
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  /**
   * Accepts the settings of any OC run configuration, whatever the destination.
   */
  public boolean canRun(@NotNull RunnerAndConfigurationSettings configuration) {
    return configuration.getConfiguration() instanceof OCRunConfiguration;
  }

  @NotNull
  public BuildDestination getDestination() {
    return myDestination;
  }

  /**
   * This lenient form returns null both for a null target and for a target of another kind.
   */
  @Nullable
  public static BuildDestination getDestination(@Nullable ExecutionTarget target) {
    return target instanceof OCExecutionTarget ? ((OCExecutionTarget)target).myDestination : null;
  }

  @NotNull
  public static BuildDestination getDestinationSafe(@Nullable ExecutionTarget target) throws ExecutionException {
    if (target instanceof OCExecutionTarget) {
      return ((OCExecutionTarget)target).myDestination;
    }
    // A null target fails the instanceof check above and only reaches this point, where it gets
    // the "not selected" message.
    if (target == null) {
      throw new ExecutionException(OCBundle.message("run.destinationNotSelected"));
    }
    // Any other kind of target is reported by its display name as unsupported.
    throw new ExecutionException(OCBundle.message("run.destinationNotSupported", target.getDisplayName()));
  }
}
