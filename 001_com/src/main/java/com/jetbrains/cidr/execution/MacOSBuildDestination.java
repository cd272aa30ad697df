/*
 * Describes running on the Mac itself. Both the id and the display name come from the run
 * architecture that the constructor picks, so two destinations built for the same real
 * architecture get the same id.
 */
package com.jetbrains.cidr.execution;

import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.AppleSdk;

import org.jetbrains.annotations.NotNull;

/**
 * The Mac itself, running the product under the build architecture's first real architecture.
 */
public class MacOSBuildDestination extends BuildDestination {
  public MacOSBuildDestination(@NotNull AppleSdk sdk, @NotNull AppleArchitecture buildArchitecture) {
    // A build architecture that is not real runs as the first of its real architectures. Its real
    // list must then be non-empty, or get(0) throws.
    super(sdk, buildArchitecture, buildArchitecture.isReal() ? buildArchitecture : buildArchitecture.getRealArchitectures().get(0));
  }

  @NotNull
  @Override
  public String getId() {
    // Example: a run architecture with id "x" gives the id "macosx_x".
    return "macosx_" + getRunArchitecture().getId();
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return getRunArchitecture().getName();
  }
}
