/*
 * Turns an action event into a build or a clean. actionPerformed takes the event's project and the
 * active build configuration from BuildConfigurationManager. The Build and Clean subclasses then
 * pass both to the matching XcodeBuild call.
 */
package com.jetbrains.cidr.execution.build;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.execution.ExecutionResult;

import org.jetbrains.annotations.NotNull;

/**
 * Builds, or cleans, the build configuration of the selected run configuration through xcodebuild.
 * Without one, the configurations dialog is shown with a warning.
 */
public abstract class XcodeBuildAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = getEventProject(e);
    // Without a project in the event's context, the action does nothing.
    if (project == null) return;
    BuildConfigurationManager manager = BuildConfigurationManager.getInstance(project);
    BuildConfiguration configuration = manager.getActiveConfiguration();
    // With no active configuration, the dialog lets the user choose one, and nothing is built or
    // cleaned this time.
    if (configuration == null) {
      manager.showConfigurationDialogAndWarning();
      return;
    }
    // Work starts only when both the project and the configuration are present, so execute never
    // receives null.
    execute(project, configuration);
  }

  protected abstract ExecutionResult<Boolean> execute(@NotNull Project project, @NotNull BuildConfiguration configuration);

  public static class Build extends XcodeBuildAction {
    @Override
    protected ExecutionResult<Boolean> execute(@NotNull Project project, @NotNull BuildConfiguration configuration) {
      return XcodeBuild.build(project, configuration);
    }
  }

  public static class Clean extends XcodeBuildAction {
    @Override
    protected ExecutionResult<Boolean> execute(@NotNull Project project, @NotNull BuildConfiguration configuration) {
      return XcodeBuild.clean(project, configuration);
    }
  }
}
