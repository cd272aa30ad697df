/*
 * Describes a build destination for Apple mobile targets. It pairs an SDK and an architecture,
 * kept by the superclass, with a Target that is either a physical device or a simulator. The
 * destination takes its id and display name from the target. It answers the device and simulator
 * queries by checking the target's runtime class, and falls back to the superclass values when the
 * target is of the other kind. Equality and hashing combine the superclass state with the target's
 * own equality.
 */
package com.jetbrains.cidr.execution;

import com.intellij.util.StringBuilderSpinAllocator;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.AppleArchitecture;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IOSBuildDestination extends BuildDestination {
  @NotNull
  private final Target myTarget;

  /**
   * When buildArchitecture is not real, its list of real architectures must be non-empty, because
   * get(0) is called on it.
   */
  public IOSBuildDestination(@NotNull AppleSdk sdk, @NotNull AppleArchitecture buildArchitecture, @NotNull Target target) {
    // The first real architecture of the build architecture is passed as the active one.
    super(sdk, buildArchitecture, buildArchitecture.isReal() ? buildArchitecture : buildArchitecture.getRealArchitectures().get(0));
    myTarget = target;
  }

  @Override
  @NotNull
  public String getId() {
    return myTarget.getId();
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return myTarget.getDisplayName();
  }

  @Override
  public boolean isIOSDevice() {
    return myTarget instanceof Device;
  }

  @Override
  public boolean isIOSSimulator() {
    return myTarget instanceof Simulator;
  }

  @Override
  public String getIOSDeviceID() {
    // Only a Device target carries a device ID, so for a simulator target the superclass value is
    // returned instead.
    return myTarget instanceof Device ? ((Device)myTarget).getDeviceID() : super.getIOSDeviceID();
  }

  @Override
  public Device.Type getIOSDeviceType() {
    return myTarget instanceof Device ? ((Device)myTarget).getDeviceType() : super.getIOSDeviceType();
  }

  @Override
  public int getIOSSimulatorDeviceFamilyID() {
    return myTarget instanceof Simulator ? ((Simulator)myTarget).getSimulatedDeviceFamilyID() : super.getIOSSimulatorDeviceFamilyID();
  }

  @Override
  public Simulator getIOSSimulator() {
    return myTarget instanceof Simulator ? (Simulator)myTarget : super.getIOSSimulator();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // An exact class match is required, so a destination can only equal another instance of the
    // same concrete class.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    IOSBuildDestination that = (IOSBuildDestination)o;

    if (!myTarget.equals(that.myTarget)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + myTarget.hashCode();
    return result;
  }

  public interface Target {
    @NotNull
    String getId();
    @NotNull
    String getDisplayName();
  }

  public static class Device implements Target {
    public enum Type {IPHONE, IPAD, UNIVERSAL}

    private final String myDisplayName;
    @NotNull
    private final Type myType;
    @Nullable
    private final String myDeviceId;

    public Device(@NotNull Type type) {
      // A device created without an ID gets a generic localized display name, and its id then
      // carries only the type.
      this(type, null, OCBundle.message("build.configuration.destination.device"));
    }

    public Device(@NotNull Type type, @Nullable String deviceId, String displayName) {
      myType = type;
      myDeviceId = deviceId;
      myDisplayName = displayName;
    }

    @Override
    @NotNull
    public String getId() {
      // The id is built from the enum name plus an optional device ID, e.g. IPAD with ID abc gives
      // iphoneos_IPAD_abc, and IPAD without an ID gives iphoneos_IPAD. The pooled builder is
      // disposed in finally so it is released even if an append throws.
      StringBuilder sb = StringBuilderSpinAllocator.alloc();
      try {
        sb.append("iphoneos_").append(myType);
        if (myDeviceId != null) {
          sb.append("_").append(myDeviceId);
        }
        return sb.toString();
      }
      finally {
        StringBuilderSpinAllocator.dispose(sb);
      }
    }

    @Override
    @NotNull
    public String getDisplayName() {
      return myDisplayName;
    }

    @NotNull
    public Type getDeviceType() {
      return myType;
    }

    @Nullable
    public String getDeviceID() {
      return myDeviceId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Device device = (Device)o;

      // The display name is left out of equality and hashing, so two devices with the same type
      // and ID are equal even when their names differ.
      if (myDeviceId != null ? !myDeviceId.equals(device.myDeviceId) : device.myDeviceId != null) return false;
      if (myType != device.myType) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myType.hashCode();
      result = 31 * result + (myDeviceId != null ? myDeviceId.hashCode() : 0);
      return result;
    }
  }

  public static abstract class Simulator implements Target {
    @NotNull
    private final AppleSdk myRuntimeSdk;
    private final int mySimulatedDeviceFamilyID;
    @NotNull
    private final String myDisplayStringKey;

    Simulator(@NotNull AppleSdk runtimeSdk, int simulatedDeviceFamilyID, @NotNull String displayStringKey) {
      myRuntimeSdk = runtimeSdk;
      mySimulatedDeviceFamilyID = simulatedDeviceFamilyID;
      myDisplayStringKey = displayStringKey;
    }

    @NotNull
    @Override
    public String getId() {
      // The id joins the runtime SDK's version string and the family number, e.g. a version string
      // of 7.0 with family 1 gives iphonesimulator_7.0_1.
      return "iphonesimulator_" + myRuntimeSdk.getVersionString() + "_" + mySimulatedDeviceFamilyID;
    }

    public int getSimulatedDeviceFamilyID() {
      return mySimulatedDeviceFamilyID;
    }

    @NotNull
    public AppleSdk getRuntimeSdk() {
      return myRuntimeSdk;
    }

    @Override
    @NotNull
    public String getDisplayName() {
      // The stored key picks the message, and the SDK version string is passed as its argument.
      return OCBundle.message(myDisplayStringKey, myRuntimeSdk.getVersionString());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Because getClass must match, an IPhoneSimulator never equals an IPadSimulator, even before
      // the family numbers are compared.
      if (o == null || getClass() != o.getClass()) return false;

      Simulator simulator = (Simulator)o;

      if (mySimulatedDeviceFamilyID != simulator.mySimulatedDeviceFamilyID) return false;
      if (!myDisplayStringKey.equals(simulator.myDisplayStringKey)) return false;
      if (!myRuntimeSdk.equals(simulator.myRuntimeSdk)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myRuntimeSdk.hashCode();
      result = 31 * result + mySimulatedDeviceFamilyID;
      result = 31 * result + myDisplayStringKey.hashCode();
      return result;
    }
  }

  public static class IPhoneSimulator extends Simulator {
    public IPhoneSimulator(@NotNull AppleSdk runtimeSdk) {
      // Passes family number 1 and its own message key, and both feed into the id, the display
      // name and equality.
      super(runtimeSdk, 1, "build.configuration.destination.iphoneSimulator");
    }
  }

  public static class IPadSimulator extends Simulator {
    public IPadSimulator(@NotNull AppleSdk runtimeSdk) {
      // Passes family number 2, which keeps its ids distinct from iPhone simulator ids for the
      // same runtime SDK.
      super(runtimeSdk, 2, "build.configuration.destination.ipadSimulator");
    }
  }
}
