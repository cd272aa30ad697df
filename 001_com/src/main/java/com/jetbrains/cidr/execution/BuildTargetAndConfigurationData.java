/*
 * A value pair of a target reference and a configuration name, compared by both. equals requires
 * the exact same class, so a subclass instance never equals an instance of this class. That check
 * also makes the cast in a subclass's equals hold once super.equals passes.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.Comparing;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The target and the build configuration's name a run configuration is set to.
 */
public class BuildTargetAndConfigurationData {
  @NotNull public final BuildTargetData target;
  @Nullable public final String configurationName;

  public BuildTargetAndConfigurationData(@Nullable BuildTargetData target, @Nullable String configurationName) {
    // A null target becomes an all-null BuildTargetData, which keeps the field non-null so equals
    // and hashCode can call it without checks.
    this.target = target == null ? new BuildTargetData(null, null) : target;
    this.configurationName = configurationName;
  }

  public BuildTargetAndConfigurationData(@Nullable PBXTarget target, @Nullable XCBuildConfiguration configuration) {
    this(new BuildTargetData(target), configuration == null ? null : configuration.getName());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BuildTargetAndConfigurationData that = (BuildTargetAndConfigurationData)o;
    return target.equals(that.target) && Comparing.equal(configurationName, that.configurationName);
  }

  @Override
  public int hashCode() {
    // Comparing.hashcode also accepts a null configuration name.
    return 31 * target.hashCode() + Comparing.hashcode(configurationName);
  }
}
