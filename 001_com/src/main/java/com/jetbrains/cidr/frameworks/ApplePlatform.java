/*
 * Reads one Xcode platform folder. The constructor takes its name and other keys from Info.plist
 * and rejects names that match no Type. It then loads every .xcspec file, first from Xcode's
 * global spec folders and then from the platform's own Developer/Library/Xcode/Specifications,
 * filing architectures, product types, package types and build systems by id. SDKs arrive later
 * through addSdk, which keeps them sorted. Build system lookups and the simulator's base platform
 * fall back to the manager that created the platform.
 */
package com.jetbrains.cidr.frameworks;

import com.jetbrains.cidr.execution.instruments.Instrument;
import com.jetbrains.cidr.execution.instruments.InstrumentsManager;
import com.jetbrains.cidr.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.frameworks.buildSystem.AppleBuildSystemProvider;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A platform folder of Xcode (Platforms/NAME.platform): its Info.plist, and the architectures,
 * product, package and build system specs of Developer/Library/Xcode/Specifications, over those
 * of Xcode itself. The SDKs are added by {@link AppleSdkManager}.
 */
public class ApplePlatform implements Comparable<ApplePlatform>, AppleBuildSystemProvider {
  /**
   * Platform kinds, matched to Info.plist names ignoring case; their declaration order also orders
   * platforms in compareTo.
   */
  public enum Type {
    MACOS("macosx"),
    IOS("iphoneos"),
    IOS_SIMULATOR("iphonesimulator");

    @NotNull private final String myName;

    Type(@NotNull String name) {
      myName = name;
    }

    @NotNull
    public String getName() {
      return myName;
    }

    @Nullable
    public static Type fromName(@Nullable String name) {
      for (Type each : values()) {
        // equalsIgnoreCase is false for a null name, so a null name yields null.
        if (each.myName.equalsIgnoreCase(name)) return each;
      }
      return null;
    }
  }

  @NotNull private final AppleSdkManager myManager;
  @NotNull private final File myHome;
  @NotNull private final Type myType;
  @NotNull private final String myName;
  @NotNull private final String myIdentifier;
  @NotNull private final String myDescription;
  @NotNull private final String myFamilyName;
  @NotNull private final String myVersion;
  /**
   * A LinkedHashMap keeps specs in reading order; a later spec with the same id replaces the
   * earlier value but keeps its original position.
   */
  private final Map<String, AppleArchitecture> myArchitectures = new LinkedHashMap<String, AppleArchitecture>();
  private final Map<String, AppleProductType> myProductTypes = new LinkedHashMap<String, AppleProductType>();
  private final Map<String, ApplePackageType> myPackageTypes = new LinkedHashMap<String, ApplePackageType>();
  private final Map<String, AppleBuildSystem> myBuildSystems = new LinkedHashMap<String, AppleBuildSystem>();
  private final List<AppleSdk> mySdks = new ArrayList<AppleSdk>();

  ApplePlatform(@NotNull File home, @NotNull Plist info, @NotNull AppleSdkManager manager) throws InvalidSpecException {
    myManager = manager;
    myHome = home;
    myName = info.getNotNullString("Name");
    final Type type = Type.fromName(myName);
    // A name outside the Type enum aborts construction; AppleSdkManager logs the exception and
    // skips such a folder.
    if (type == null) throw new InvalidSpecException("Unknown platform '" + myName + "' in " + home);
    myType = type;
    // Missing keys fall back in a chain. The identifier is built from the name, e.g.
    // "com.apple.platform.iphoneos". The family name falls back to the description, the
    // description to the name, and the version to an empty string.
    myIdentifier = info.getString("Identifier", "com.apple.platform." + myName);
    myDescription = info.getString("Description", myName);
    myFamilyName = info.getString("FamilyName", myDescription);
    myVersion = info.getString("Version", "");

    final List<File> specFiles = new ArrayList<File>();
    // Global spec files are listed before the platform's own. Because those are read last, a
    // platform spec replaces a global one with the same id.
    for (File each : AppleSdkManager.getGlobalSpecsFolders()) {
      addSpecFiles(each, specFiles);
    }
    addSpecFiles(getDeveloperSubFile("Library/Xcode/Specifications"), specFiles);
    for (File each : specFiles) {
      readSpecs(each);
    }
  }

  private static void addSpecFiles(@NotNull File folder, @NotNull List<File> result) {
    final File[] files = folder.listFiles();
    // listFiles gives null for a missing or unreadable folder, which then adds no spec files.
    if (files == null) return;
    for (File each : files) {
      if (each.getName().endsWith(".xcspec")) result.add(each);
    }
  }

  private void readSpecs(@NotNull final File file) {
    // The factory keeps each spec dictionary as it is, so that its Type key can be dispatched on
    // below.
    for (Plist each : SpecListHelper.readSpecs(file, null, new SpecListHelper.Factory<Plist>() {
      public Plist create(@NotNull Plist plist) {
        return plist;
      }
    })) {
      try {
        // Specs of any other kind, or with no Type key, are ignored.
        final String kind = each.getString("Type");
        if ("Architecture".equals(kind)) {
          final AppleArchitecture arch = new AppleArchitecture(each, this);
          myArchitectures.put(arch.getId(), arch);
        }
        else if ("ProductType".equals(kind)) {
          final AppleProductType productType = new AppleProductType(each, this);
          myProductTypes.put(productType.getId(), productType);
        }
        else if ("PackageType".equals(kind)) {
          final ApplePackageType packageType = new ApplePackageType(each, this);
          myPackageTypes.put(packageType.getId(), packageType);
        }
        else if ("BuildSystem".equals(kind)) {
          // Unlike the other spec kinds, a build system is also given the file it was read from.
          final AppleBuildSystem buildSystem = new AppleBuildSystem(file, each, this);
          myBuildSystems.put(buildSystem.getId(), buildSystem);
        }
      }
      catch (InvalidSpecException e) {
        // An invalid spec is logged and skipped, so one bad entry does not stop the rest of the
        // file or the platform from loading.
        com.jetbrains.cidr.OCLog.LOG.warn("Invalid spec in " + file + ": " + e.getMessage());
      }
    }
  }

  void addSdk(@NotNull AppleSdk sdk) {
    mySdks.add(sdk);
    // Re-sorting after each insert keeps the list ordered as SDKs arrive. findSuitableSdk and
    // AppleSdkManager.findSdkBySettingValue take element 0 as the default.
    Collections.sort(mySdks);
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  public boolean isMacOS() {
    return myType == Type.MACOS;
  }

  public boolean isIOSSimulator() {
    return myType == Type.IOS_SIMULATOR;
  }

  /**
   * The name SDKs and settings use, e.g. "iphoneos".
   */
  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getIdentifier() {
    return myIdentifier;
  }

  @NotNull
  public String getDisplayName() {
    return myDescription;
  }

  @NotNull
  public String getFamilyName() {
    return myFamilyName;
  }

  @NotNull
  public String getVersion() {
    return myVersion;
  }

  @NotNull
  public File getDeveloperSubFile(@NotNull String relativePath) {
    return new File(new File(myHome, "Developer"), relativePath);
  }

  @NotNull
  public String getDeveloperSubFilePath(@NotNull String relativePath) {
    return getDeveloperSubFile(relativePath).getPath();
  }

  /**
   * The SDKs of this platform, newest first.
   */
  @NotNull
  public List<AppleSdk> getSdks() {
    return Collections.unmodifiableList(mySdks);
  }

  /**
   * The SDK of this platform with the version of the given one, else the newest.
   */
  @Nullable
  public AppleSdk findSuitableSdk(@NotNull AppleSdk sdk) {
    for (AppleSdk each : mySdks) {
      // Matches by version string only, e.g. a simulator SDK with the same version as a given
      // device SDK.
      if (each.getVersionString().equals(sdk.getVersionString())) return each;
    }
    // With no version match the first SDK in sort order is returned; the result is null only when
    // the platform has no SDKs.
    return mySdks.isEmpty() ? null : mySdks.get(0);
  }

  /**
   * The simulator builds against the device platform; the others are their own base.
   */
  @NotNull
  public ApplePlatform getBasePlatform() {
    if (myType == Type.IOS_SIMULATOR) {
      // If the installation has no iOS device platform, the simulator falls back to being its own
      // base.
      final ApplePlatform device = myManager.findPlatformByType(Type.IOS);
      if (device != null) return device;
    }
    return this;
  }

  public boolean isCompatiblePlatform(@NotNull ApplePlatform other) {
    // Compares object identity. The simulator and the iOS device platform are compatible because
    // both resolve to the same device platform object, while two distinct objects of one type
    // would not be.
    return getBasePlatform() == other.getBasePlatform();
  }

  @NotNull
  public List<AppleArchitecture> getArchitectures() {
    // Returns a new sorted copy, so callers may change it without touching the map.
    final List<AppleArchitecture> result = new ArrayList<AppleArchitecture>(myArchitectures.values());
    Collections.sort(result);
    return result;
  }

  @Nullable
  public AppleArchitecture findArchitectureById(@Nullable String id) {
    return id == null ? null : myArchitectures.get(id);
  }

  @Nullable
  public AppleArchitecture findArchitectureBySetting(@Nullable String setting) {
    if (setting == null) return null;
    for (AppleArchitecture each : myArchitectures.values()) {
      if (setting.equals(each.getArchitectureSetting())) return each;
    }
    return null;
  }

  @Nullable
  public AppleArchitecture getNativeArchitecture() {
    // Prefers the architecture whose setting is the native id, then the one whose setting is the
    // actual native id, and returns null if neither exists.
    final AppleArchitecture result = findArchitectureBySetting(AppleArchitecture.NATIVE_ARCH_ID);
    return result != null ? result : getStandardNativeArchitecture();
  }

  @Nullable
  public AppleArchitecture getStandardNativeArchitecture() {
    return findArchitectureBySetting(AppleArchitecture.NATIVE_ARCH_ACTUAL_ID);
  }

  @Nullable
  public AppleProductType findProductType(@Nullable String id) {
    return id == null ? null : myProductTypes.get(id);
  }

  @Nullable
  public ApplePackageType findPackageType(@Nullable String id) {
    return id == null ? null : myPackageTypes.get(id);
  }

  @Nullable
  public AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type) {
    return type == null ? null : findBuildSystemByRef(type.getId());
  }

  /**
   * A reference may carry a domain prefix, e.g. "default:com.apple.build-system.core".
   */
  @Nullable
  public AppleBuildSystem findBuildSystemByRef(@NotNull String ref) {
    final AppleBuildSystem result = findOwnBuildSystem(ref);
    // A build system this platform lacks is searched for across all platforms through the manager,
    // so one defined by another platform may be returned.
    return result != null ? result : myManager.findBuildSystemByRef(ref);
  }

  @Nullable
  AppleBuildSystem findOwnBuildSystem(@NotNull String ref) {
    // Drops everything up to the first colon, so "default:com.apple.build-system.core" becomes
    // "com.apple.build-system.core". Without a colon, indexOf gives -1 and the whole ref is used.
    return myBuildSystems.get(ref.substring(ref.indexOf(':') + 1));
  }

  @NotNull
  public List<Instrument> getInstruments() {
    return InstrumentsManager.getInstance().getInstruments(this);
  }

  public int compareTo(@NotNull ApplePlatform o) {
    // Orders by the Type's declaration order: macosx, then iphoneos, then iphonesimulator.
    return myType.compareTo(o.myType);
  }

  @Override
  public String toString() {
    return myName + " (" + myHome + ")";
  }
}
