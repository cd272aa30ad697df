/*
 * Base for run configuration types that run Xcode native targets. The constructor registers one
 * factory. Its template configurations and its named configurations both go through setupDefaults,
 * which stores the helper's default target and that target's default build configuration.
 * Subclasses build the concrete configuration and supply its editor. They also choose which native
 * targets from the project's Xcode metadata they accept, and may add their own defaults in
 * doSetupDefaults. That hook runs after the target and configuration data are already set.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.RunManager;
import com.intellij.execution.configuration.ConfigurationFactoryEx;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCRunConfigurationType extends ConfigurationTypeBase {
  protected OCRunConfigurationType(@NotNull String id, @NotNull String name, @NotNull String description, @NotNull Icon icon) {
    super(id, name, description, icon);
    // The anonymous factory is the only one added here, so getFactory returns it as long as the
    // base class starts with no factories.
    addFactory(new ConfigurationFactoryEx(this) {
      @Override
      public RunConfiguration createTemplateConfiguration(Project project) {
        OCRunConfiguration result = createRunConfiguration(project, this);
        // The template gets the helper's default target, so configurations copied from it start
        // with a target this type accepts.
        setupDefaults(project, result, getHelper(project).getDefaultTarget());
        return result;
      }

      @Override
      public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // The super call copies the template, and the defaults are then reapplied over the copied
        // target and configuration.
        OCRunConfiguration result = (OCRunConfiguration)super.createConfiguration(name, template);
        Project project = result.getProject();
        setupDefaults(project, result, getHelper(project).getDefaultTarget());
        return result;
      }
    });
  }

  /**
   * A null target is passed straight to the helper, which decides the default configuration for
   * that case.
   */
  public void setupDefaults(@NotNull Project project, @NotNull OCRunConfiguration result, @Nullable PBXTarget target) {
    BuildConfigurationHelper helper = getHelper(project);
    XCBuildConfiguration configuration = helper.getDefaultConfiguration(target);
    result.setTargetAndConfigurationData(new BuildTargetAndConfigurationData(target, configuration));

    // Subclass defaults run last, so they can read or override the target data stored just above.
    doSetupDefaults(result, target, helper);
  }

  // Hook for subclasses to apply type-specific defaults.
  protected void doSetupDefaults(OCRunConfiguration result, PBXTarget target, BuildConfigurationHelper helper) {
  }

  @NotNull
  protected abstract OCRunConfiguration createRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory);

  public abstract SettingsEditor<? extends OCRunConfiguration> createEditor(@NotNull Project project);

  public boolean isCompatibleWith(@Nullable PBXTarget target) {
    // A null target is never compatible, so callers can pass an unresolved target without checking
    // it first.
    if (target == null) return false;
    // The target's own file gives the project, so each call rebuilds and filters the full native
    // target list for that project.
    return getTargets(target.getFile().getProject()).contains(target);
  }

  @NotNull
  public List<PBXNativeTarget> getTargets(@NotNull Project project) {
    // All native targets from the project's Xcode metadata are filtered by the subclass's
    // selectTargets.
    return selectTargets(XcodeMetaData.getInstance(project).getTargets(PBXNativeTarget.class));
  }
  
  @NotNull
  protected abstract List<PBXNativeTarget> selectTargets(@NotNull List<PBXNativeTarget> targets);

  public boolean isCompatibleWith(@NotNull final BuildDestination each) {
    // Every destination is accepted unless a subclass overrides this.
    return true;
  }

  @NotNull
  public BuildConfigurationHelper getHelper(@NotNull Project project) {
    // A new helper is built on each call and holds no state between calls.
    return new BuildConfigurationHelper(this, project);
  }

  public ConfigurationFactory getFactory() {
    return getConfigurationFactories()[0];
  }

  @NotNull
  public static List<OCRunConfigurationType> getConfigurationTypes(@NotNull Project project) {
    // Each registered type that is not an OCRunConfigurationType maps to null, and mapNotNull
    // drops those entries.
    return ContainerUtil.mapNotNull(RunManager.getInstance(project).getConfigurationFactories(), new NullableFunction<ConfigurationType, OCRunConfigurationType>() {
      public OCRunConfigurationType fun(final ConfigurationType each) {
        return each instanceof OCRunConfigurationType ? (OCRunConfigurationType) each : null;
      }
    });
  }
}
