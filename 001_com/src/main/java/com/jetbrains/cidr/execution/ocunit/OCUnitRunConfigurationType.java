/*
 * Defines the OCUnit run configuration type. It creates OCUnitRunConfiguration instances with an
 * empty name and edits them with OCUnitRunConfigurationEditor. Targets are limited to those
 * flagged as unit tests, through a static filter the producer also uses, and iOS device
 * destinations are refused.
 */
package com.jetbrains.cidr.execution.ocunit;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.execution.OCRunConfiguration;
import com.jetbrains.cidr.execution.OCRunConfigurationType;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCUnitRunConfigurationType extends OCRunConfigurationType {

  public static final String PROTOCOL = "objc";

  public OCUnitRunConfigurationType() {
    super("OCUnitRunConfiguration", "OCUnit", "OCUnit", AllIcons.RunConfigurations.Junit);
  }

  @Override
  @NotNull
  protected OCRunConfiguration createRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) {
    return new OCUnitRunConfiguration(project, factory, "");
  }

  @Override
  public SettingsEditor<? extends OCRunConfiguration> createEditor(@NotNull Project project) {
    return new OCUnitRunConfigurationEditor(project, getHelper(project));
  }

  @Override
  @NotNull
  protected List<PBXNativeTarget> selectTargets(@NotNull List<PBXNativeTarget> allTargets) {
    return getOCUnitTargets(allTargets);
  }

  @Override
  public boolean isCompatibleWith(@NotNull BuildDestination destination) {
    // The parent's check must pass as well, and any destination that is an iOS device is then
    // rejected.
    return super.isCompatibleWith(destination) && !destination.isIOSDevice();
  }

  @NotNull
  public static List<PBXNativeTarget> getOCUnitTargets(List<PBXNativeTarget> allTargets) {
    final List<PBXNativeTarget> targets = new SmartList<PBXNativeTarget>();
    for (PBXNativeTarget each : allTargets) {
      if (each != null && each.isUnitTests()) {
        targets.add(each);
      }
    }
    return targets;
  }

  @NotNull
  public static OCUnitRunConfigurationType getInstance() {
    // Returns the instance of this type that is registered with the platform, rather than creating
    // a new one.
    return ConfigurationTypeUtil.findConfigurationType(OCUnitRunConfigurationType.class);
  }
}
