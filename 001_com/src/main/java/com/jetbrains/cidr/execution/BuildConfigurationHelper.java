package com.jetbrains.cidr.execution;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.cidr.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves what a run configuration of one type stores by name (target, build configuration,
 * destination) against the open projects, and picks the defaults for new configurations.
 */
public class BuildConfigurationHelper {
  @NotNull private final OCRunConfigurationType myType;
  @NotNull private final Project myProject;

  public BuildConfigurationHelper(@NotNull OCRunConfigurationType type, @NotNull Project project) {
    myType = type;
    myProject = project;
  }

  /**
   * The targets this configuration type can build.
   */
  @NotNull
  public List<PBXNativeTarget> getTargets() {
    // Which targets qualify is decided by the configuration type.
    return myType.getTargets(myProject);
  }

  /**
   * All executable targets of the open projects, whatever the type.
   */
  @NotNull
  public List<PBXNativeTarget> getRunTargets() {
    List<PBXNativeTarget> result = new ArrayList<PBXNativeTarget>();
    // Executable targets of every open project, regardless of configuration type.
    for (PBXNativeTarget each : XcodeMetaData.getInstance(myProject).getTargets(PBXNativeTarget.class)) {
      if (each.isExecutable()) result.add(each);
    }
    return result;
  }

  @Nullable
  public PBXTarget getDefaultTarget() {
    // Null when the type has no targets.
    return ContainerUtil.getFirstItem(getTargets());
  }

  @Nullable
  public XCBuildConfiguration getDefaultConfiguration(@Nullable PBXTarget target) {
    return target == null ? null : target.getPreferredConfiguration();
  }

  /**
   * An executable target runs itself; otherwise the first executable target of its project runs.
   */
  @Nullable
  public PBXTarget getDefaultRunTargetFor(@Nullable PBXTarget target) {
    if (target == null) return null;
    // Checked with the static isExecutable, which takes any target kind.
    if (PBXNativeTarget.isExecutable(target)) return target;
    for (PBXNativeTarget each : getRunTargets()) {
      // A target's project is its file; the first executable target of the same file is taken.
      if (each.getFile().equals(target.getFile())) return each;
    }
    return null;
  }

  @Nullable
  public PBXNativeTarget findTarget(@Nullable BuildTargetData data) {
    return findTarget(getTargets(), data);
  }

  @Nullable
  public PBXNativeTarget findRunTarget(@Nullable BuildTargetData data) {
    return findTarget(getRunTargets(), data);
  }

  /**
   * A target matches by name, and by its project's name when the data names a project.
   */
  @Nullable
  public static <T extends PBXTarget> T findTarget(@NotNull List<T> targets, @Nullable BuildTargetData data) {
    // Without a target name nothing matches, even if a project is named.
    if (data == null || data.targetName == null) return null;
    for (T each : targets) {
      // First match in list order wins; without a project name, a same-named target in any project
      // matches.
      if (data.targetName.equals(each.getName()) && (data.projectName == null || data.projectName.equals(each.getFile().getName()))) {
        return each;
      }
    }
    return null;
  }

  @Nullable
  public PBXTarget findFirstSuitableTarget(@NotNull String targetName) {
    return findTarget(getTargets(), new BuildTargetData(null, targetName));
  }

  @Nullable
  public XCBuildConfiguration findConfiguration(@NotNull PBXTarget target, @Nullable String configurationName) {
    // A null name gives null, not a default configuration.
    return configurationName == null ? null : target.findBuildConfiguration(configurationName);
  }

  /**
   * The destination with the given id, or the first one when no id is given.
   */
  @Nullable
  public BuildDestination findDestination(@NotNull XCBuildConfiguration configuration, @Nullable String destinationId) {
    for (BuildDestination each : getDestinations(configuration)) {
      // Matching is over destinations already filtered by type compatibility.
      if (destinationId == null || destinationId.equals(each.getId())) return each;
    }
    return null;
  }

  /**
   * Where a product of this configuration can run: the Mac for a Mac SDK, the simulated iPhone and
   * iPad for a simulator SDK, any device and each connected device for a device SDK. None without
   * a resolved SDK and architecture.
   */
  @NotNull
  public List<BuildDestination> getDestinations(@NotNull XCBuildConfiguration configuration) {
    List<BuildDestination> result = new ArrayList<BuildDestination>();
    AppleSdk sdk = configuration.getBaseSdk();
    // No SDK means no architecture, and with no architecture nothing is listed; past this check
    // the SDK is set.
    AppleArchitecture arch = sdk == null ? null : findSuitableArchitecture(configuration, sdk);
    if (arch == null) return result;
    // Platform types not listed here add no destinations.
    switch (sdk.getPlatformType()) {
      case MACOS:
        result.add(new MacOSBuildDestination(sdk, arch));
        break;
      case IOS_SIMULATOR:
        result.add(new IOSBuildDestination(sdk, arch, new IOSBuildDestination.IPhoneSimulator(sdk)));
        result.add(new IOSBuildDestination(sdk, arch, new IOSBuildDestination.IPadSimulator(sdk)));
        break;
      case IOS:
        // The generic any-device entry comes first, before one entry per connected device.
        result.add(new IOSBuildDestination(sdk, arch, new IOSBuildDestination.Device(IOSBuildDestination.Device.Type.UNIVERSAL)));
        for (AMDevice device : AMDeviceManager.getInstance().getConnectedDevices()) {
          result.add(new IOSBuildDestination(sdk, arch, new IOSBuildDestination.Device(device.getDeviceType(), device.getSerialNumber(), device.getName())));
        }
        break;
    }
    // Iterates over a copy, because removing from the list being iterated would throw
    // ConcurrentModificationException.
    for (BuildDestination each : new ArrayList<BuildDestination>(result)) {
      if (!myType.isCompatibleWith(each)) result.remove(each);
    }
    return result;
  }

  /**
   * The first of the configuration's architectures (ARCHS) that the SDK's platform has.
   */
  @Nullable
  public static AppleArchitecture findSuitableArchitecture(@NotNull XCBuildConfiguration configuration, @NotNull AppleSdk sdk) {
    // The configuration's order decides: with ARCHS "arm64 armv7", arm64 is taken when the
    // platform has both.
    for (ArchitectureValue each : configuration.getArchitectures()) {
      for (AppleArchitecture arch : sdk.getPlatform().getArchitectures()) {
        if (arch.getId().equals(each.getId())) return arch;
      }
    }
    return null;
  }

  /**
   * The newest installed SDK of the platform the configuration's SDK setting names, or the default
   * SDK when the setting names no known platform.
   */
  @Nullable
  public AppleSdk findAvailableSdk(@NotNull XCBuildConfiguration configuration) {
    String value = configuration.getBaseSdkBuildSetting().getString();
    // The setting is lowercased before lookup; an unset value is treated like an unknown platform.
    ApplePlatform.Type type = value == null ? null : AppleSdkManager.getPlatformTypeBySettingValue(value.toLowerCase());
    if (type == null) return AppleSdkManager.getInstance().getDefaultSdk();
    AppleSdk result = null;
    for (AppleSdk each : AppleSdkManager.getInstance().getSdks()) {
      // Keeps the greatest by compareTo, the first of equals; null when no installed SDK has that
      // platform.
      if (each.getPlatformType() == type && (result == null || each.compareTo(result) > 0)) result = each;
    }
    return result;
  }
}
