/*
 * Defines the app run configuration type under the id "AppleRunConfiguration". It creates
 * OCAppRunConfiguration instances and their settings editor, and seeds each new configuration's
 * run target from the helper's default for the main target. selectTargets removes OCUnit targets
 * from the candidates, so this type offers only native targets that are not test bundles.
 * getInstance fetches the single registered instance of the type.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.execution.ocunit.OCUnitRunConfigurationType;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCAppRunConfigurationType extends OCRunConfigurationType {
  protected OCAppRunConfigurationType() {
    super("AppleRunConfiguration", OCBundle.message("run.configuration.name"), OCBundle.message("run.configuration.description"),
          AllIcons.RunConfigurations.Application);
  }

  @Override
  protected void doSetupDefaults(OCRunConfiguration configuration, PBXTarget mainTarget, BuildConfigurationHelper configHelper) {
    final OCAppRunConfiguration conf = (OCAppRunConfiguration)configuration;

    // The default run target is derived from the main target by the helper, then wrapped as
    // BuildTargetData so it can be stored.
    conf.setRunTargetData(new BuildTargetData(configHelper.getDefaultRunTargetFor(mainTarget)));
  }

  @NotNull
  @Override
  protected OCRunConfiguration createRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) {
    // The configuration starts with an empty name.
    return new OCAppRunConfiguration(project, factory, "");
  }

  @Override
  public SettingsEditor<? extends OCRunConfiguration> createEditor(@NotNull Project project) {
    return new OCAppRunConfigurationSettingsEditor(project, getHelper(project));
  }

  @Override
  @NotNull
  protected List<PBXNativeTarget> selectTargets(@NotNull final List<PBXNativeTarget> targets) {
    // The input list is copied, so the caller's list is never modified. removeAll drops every
    // element equal to any OCUnit target, duplicates included.
    final List<PBXNativeTarget> result = new ArrayList<PBXNativeTarget>(targets);
    result.removeAll(OCUnitRunConfigurationType.getOCUnitTargets(result));
    return result;
  }

  @NotNull
  public static OCAppRunConfigurationType getInstance() {
    // The cast holds because the lookup is keyed by this class.
    return (OCAppRunConfigurationType)ConfigurationTypeUtil.findConfigurationType(OCAppRunConfigurationType.class);
  }
}
