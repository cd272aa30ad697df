/*
 * Describes where a build runs: an SDK, the architecture to build for and the one to run on, with
 * subclasses giving the id and display name and overriding iOS queries that default to false, 0 or
 * null. Equality needs the same class and all three fields, while isConfigurationChanged ignores
 * the run architecture.
 */
package com.jetbrains.cidr.execution;

import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BuildDestination {
  protected final @NotNull AppleSdk mySdk;
  protected final @NotNull AppleArchitecture myBuildArchitecture;
  protected final @NotNull AppleArchitecture myRunArchitecture;

  public BuildDestination(@NotNull AppleSdk sdk, @NotNull AppleArchitecture buildArchitecture, @NotNull AppleArchitecture runArchitecture) {
    mySdk = sdk;
    myBuildArchitecture = buildArchitecture;

    // The run architecture must be a real one; otherwise the error is logged and the first of its
    // real architectures is used instead.
    if (!runArchitecture.isReal()) {
      OCLog.LOG.error("not a real architecture passed as a run architecture: " + runArchitecture);
      runArchitecture = runArchitecture.getRealArchitectures().get(0);
    }
    myRunArchitecture = runArchitecture;
  }

  @NotNull
  public abstract String getId();

  @NotNull
  public abstract String getDisplayName();

  @NotNull
  public ApplePlatform getPlatform() {
    return getSdk().getPlatform();
  }

  @Override
  public String toString() {
    return getId();
  }

  @NotNull
  public AppleSdk getSdk() {
    return mySdk;
  }

  @NotNull
  public AppleArchitecture getBuildArchitecture() {
    return myBuildArchitecture;
  }

  @NotNull
  public AppleArchitecture getRunArchitecture() {
    return myRunArchitecture;
  }

  public boolean isIOSDevice() { return false; }
  public boolean isIOSSimulator() { return false; }

  public int getIOSSimulatorDeviceFamilyID() { return 0; }

  public @Nullable IOSBuildDestination.Simulator getIOSSimulator() { return null; }

  public @Nullable String getIOSDeviceID() { return null; }

  public @Nullable IOSBuildDestination.Device.Type getIOSDeviceType() {return null; }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final BuildDestination that = (BuildDestination)o;

    if (!myBuildArchitecture.equals(that.myBuildArchitecture)) return false;
    if (!myRunArchitecture.equals(that.myRunArchitecture)) return false;
    if (!mySdk.equals(that.mySdk)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal destinations share a hash; the class is left
    // out because equal objects already share it.
    int result = mySdk.hashCode();

    result = 31 * result + myBuildArchitecture.hashCode();
    result = 31 * result + myRunArchitecture.hashCode();

    return result;
  }

  /**
   * A null or different-class destination always counts as changed; otherwise only the SDK or
   * build architecture matter, so a new run architecture alone is no change.
   */
  public boolean isConfigurationChanged(@Nullable final BuildDestination other) {
    if (other == null || getClass() != other.getClass()) return true;

    return !mySdk.equals(other.mySdk) || !myBuildArchitecture.equals(other.myBuildArchitecture);
  }
}
