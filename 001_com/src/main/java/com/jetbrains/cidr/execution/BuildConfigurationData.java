package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.Comparing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Target, build configuration and destination as a run configuration stores them, by name and id.
 */
public class BuildConfigurationData extends BuildTargetAndConfigurationData {
  @Nullable public final String destinationId;

  public BuildConfigurationData(@Nullable String projectName,
                                @Nullable String targetName,
                                @Nullable String configurationName,
                                @Nullable String destinationId) {
    // The destination is kept by id only, not by name.
    super(new BuildTargetData(projectName, targetName), configurationName);
    this.destinationId = destinationId;
  }

  /**
   * Joins the parts that are set, e.g. "App | App | Debug | iPhone Simulator"; a missing target
   * shows as the project alone.
   */
  @NotNull
  public static String formatDisplayString(@Nullable String projectName,
                                           @Nullable String targetName,
                                           @Nullable String configurationName,
                                           @Nullable String destinationName) {
    StringBuilder result = new StringBuilder();
    // Null parts leave no empty slot: (App, null, Debug, null) gives "App | Debug"; all null gives
    // "".
    for (String each : new String[]{projectName, targetName, configurationName, destinationName}) {
      if (each == null) continue;
      if (result.length() > 0) result.append(" | ");
      result.append(each);
    }
    return result.toString();
  }

  @Override
  public boolean equals(Object o) {
    // super.equals already requires the same class, which makes the cast hold.
    return super.equals(o) && Comparing.equal(destinationId, ((BuildConfigurationData)o).destinationId);
  }

  @Override
  public int hashCode() {
    // Combines the same fields as equals, so equal objects hash alike.
    return 31 * super.hashCode() + Comparing.hashcode(destinationId);
  }
}
