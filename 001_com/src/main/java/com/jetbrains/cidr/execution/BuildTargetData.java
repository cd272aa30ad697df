package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.Comparing;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A target as a run configuration stores it: the project's name and the target's name, either of
 * which may be missing. Resolved back to a target by BuildConfigurationHelper.
 */
public class BuildTargetData {
  @Nullable public final String projectName;
  @Nullable public final String targetName;

  public BuildTargetData(@Nullable String projectName, @Nullable String targetName) {
    this.projectName = projectName;
    this.targetName = targetName;
  }

  public BuildTargetData(@Nullable PBXTarget target) {
    // The project name is that of the target's file; a null target leaves both names null.
    this(target == null ? null : target.getFile().getName(), target == null ? null : target.getName());
  }

  @NotNull
  public String getDisplayString() {
    // E.g. "App | App", or "" when both names are null.
    return BuildConfigurationData.formatDisplayString(projectName, targetName, null, null);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BuildTargetData that = (BuildTargetData)o;
    return Comparing.equal(projectName, that.projectName) && Comparing.equal(targetName, that.targetName);
  }

  @Override
  public int hashCode() {
    // Combines the same fields as equals, so equal objects hash alike.
    return 31 * Comparing.hashcode(projectName) + Comparing.hashcode(targetName);
  }

  @Override
  public String toString() {
    return getDisplayString();
  }
}
