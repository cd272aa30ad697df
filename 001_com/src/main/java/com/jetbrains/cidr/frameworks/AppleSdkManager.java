package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.frameworks.buildSystem.AppleBuildSystemProvider;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Application service that holds the platforms of the Xcode installation (Platforms/*.platform)
 * and their SDKs (Developer/SDKs/*.sdk with SDKSettings.plist), read once when it is created.
 */
public class AppleSdkManager implements BuildSettingValuesProvider, AppleBuildSystemProvider {
  private final List<ApplePlatform> myPlatforms = new ArrayList<ApplePlatform>();
  private final List<AppleSdk> mySdks = new ArrayList<AppleSdk>();

  @NotNull
  public static AppleSdkManager getInstance() {
    return ServiceManager.getService(AppleSdkManager.class);
  }

  public AppleSdkManager() {
    for (File each : listPlatformFolders()) {
      final Plist info = PlistDriver.readAnyFormatSafe(new File(each, "Info.plist"));
      // A folder without a readable Info.plist is skipped without a log entry, unlike one with an
      // invalid spec, which is logged.
      if (info == null) continue;
      try {
        myPlatforms.add(new ApplePlatform(each, info, this));
      }
      catch (InvalidSpecException e) {
        OCLog.LOG.warn(e.getMessage());
      }
    }
    // Sorted by platform Type, so findPlatformByType and findBuildSystemByRef check macosx before
    // iphoneos before iphonesimulator.
    Collections.sort(myPlatforms);

    for (ApplePlatform eachPlatform : myPlatforms) {
      final File[] sdkDirs = eachPlatform.getDeveloperSubFile("SDKs").listFiles();
      // A platform without an SDKs folder contributes no SDKs.
      if (sdkDirs == null) continue;
      // Sorting the folders gives SDKs a fixed reading order.
      Arrays.sort(sdkDirs);
      for (File eachSdkDir : sdkDirs) {
        final Plist settings = PlistDriver.readAnyFormatSafe(new File(eachSdkDir, "SDKSettings.plist"));
        final VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(eachSdkDir);
        // An SDK needs both its settings and a VirtualFile for its folder; if either is missing,
        // it is skipped without a log entry.
        if (settings == null || root == null) continue;
        try {
          final AppleSdk sdk = new AppleSdk(root, settings, this);
          mySdks.add(sdk);
          // The SDK joins both the manager's list and, through addSdk, its platform's list, which
          // is re-sorted.
          sdk.getPlatform().addSdk(sdk);
        }
        catch (InvalidSpecException e) {
          OCLog.LOG.warn("Invalid SDK " + eachSdkDir + ": " + e.getMessage());
        }
      }
    }
    // Sorted once every SDK is read, giving the order that getSdks and getDefaultSdk rely on.
    Collections.sort(mySdks);
  }

  @NotNull
  private static List<File> listPlatformFolders() {
    final File[] files = Xcode.getSubFile("Platforms").listFiles();
    final List<File> result = new ArrayList<File>();
    // A missing Platforms folder yields an empty list, so the manager starts with no platforms and
    // no SDKs.
    if (files == null) return result;
    Arrays.sort(files);
    for (File each : files) {
      if (each.getName().endsWith(".platform")) result.add(each);
    }
    return result;
  }

  /**
   * The spec folders of Xcode itself, which every platform extends.
   */
  @NotNull
  static List<File> getGlobalSpecsFolders() {
    return Arrays.asList(Xcode.getSubFile("Library/Xcode/Specifications"));
  }

  /**
   * Xcode's spec folders and those of every platform.
   */
  @NotNull
  public static List<File> getSpecsFolders() {
    final List<File> result = new ArrayList<File>(getGlobalSpecsFolders());
    for (File each : listPlatformFolders()) {
      // Each platform's spec folder is built from the path without checking that it exists.
      result.add(new File(each, "Developer/Library/Xcode/Specifications"));
    }
    return result;
  }

  /**
   * The architecture of the machine the IDE runs on, as Xcode names it.
   */
  @NotNull
  public static String getActualMacOSNativeArchitectureId() {
    final String arch = System.getProperty("os.arch");
    // Only "x86" and "i386" map to "i386"; every other value, including a missing property, maps
    // to "x86_64".
    return "x86".equals(arch) || "i386".equals(arch) ? "i386" : "x86_64";
  }

  /**
   * The platform of an SDKROOT-like value: a platform name, or an SDK name starting with one, e.g.
   * "iphoneos6.1".
   */
  @Nullable
  public static ApplePlatform.Type getPlatformTypeBySettingValue(@Nullable String value) {
    if (value == null) return null;
    for (ApplePlatform.Type each : ApplePlatform.Type.values()) {
      // A case-sensitive prefix match, unlike Type.fromName. "iphoneos6.1" gives IOS, and
      // "iphonesimulator6.1" gives IOS_SIMULATOR because "iphoneos" is not its prefix.
      if (value.startsWith(each.getName())) return each;
    }
    return null;
  }

  @NotNull
  public List<ApplePlatform> getPlatforms() {
    return Collections.unmodifiableList(myPlatforms);
  }

  @NotNull
  public List<AppleSdk> getSdks() {
    return Collections.unmodifiableList(mySdks);
  }

  @Nullable
  public ApplePlatform findPlatformByType(@Nullable ApplePlatform.Type type) {
    for (ApplePlatform each : myPlatforms) {
      if (each.getType() == type) return each;
    }
    return null;
  }

  @Nullable
  public ApplePlatform findPlatformByName(@Nullable String name) {
    for (ApplePlatform each : myPlatforms) {
      if (each.getName().equals(name)) return each;
    }
    return null;
  }

  @Nullable
  public ApplePlatform findPlatformByID(@Nullable String id) {
    for (ApplePlatform each : myPlatforms) {
      // Identifiers include the default built from the name when Info.plist has none.
      if (each.getIdentifier().equals(id)) return each;
    }
    return null;
  }

  /**
   * By canonical name, e.g. "macosx10.8".
   */
  @Nullable
  public AppleSdk findSdk(@Nullable String name) {
    for (AppleSdk each : mySdks) {
      if (each.getName().equals(name)) return each;
    }
    return null;
  }

  /**
   * An SDKROOT value: a canonical name, the path of an SDK folder, or a platform name (its newest
   * SDK).
   */
  @Nullable
  public AppleSdk findSdkBySettingValue(@Nullable String value) {
    if (value == null) return null;
    final AppleSdk byName = findSdk(value);
    if (byName != null) return byName;
    for (AppleSdk each : mySdks) {
      // Paths must match exactly as strings, so a trailing slash or another spelling of the same
      // folder does not match.
      if (each.getHomePath().equals(value)) return each;
    }
    final ApplePlatform platform = findPlatformByName(value);
    if (platform == null) return null;
    final List<AppleSdk> sdks = platform.getSdks();
    // The first entry of the platform's sorted SDK list.
    return sdks.isEmpty() ? null : sdks.get(0);
  }

  /**
   * The newest Mac OS X SDK, else the newest of any platform.
   */
  @Nullable
  public AppleSdk getDefaultSdk() {
    // Looks up the platform name "macosx", which gives the first SDK in that platform's order.
    // Failing that, it returns the first SDK overall, or null when there are none.
    final AppleSdk result = findSdkBySettingValue(ApplePlatform.Type.MACOS.getName());
    return result != null || mySdks.isEmpty() ? result : mySdks.get(0);
  }

  @Nullable
  public AppleBuildSystem findBuildSystem(@NotNull AppleBuildSystem.Type type) {
    return findBuildSystemByRef(type.getId());
  }

  @Nullable
  public AppleBuildSystem findBuildSystemByRef(@NotNull String ref) {
    for (ApplePlatform each : myPlatforms) {
      // Platforms are searched in sorted order, so the first platform defining the referenced id
      // wins; ApplePlatform falls back to this search when it lacks its own.
      final AppleBuildSystem result = each.findOwnBuildSystem(ref);
      if (result != null) return result;
    }
    return null;
  }

  /**
   * The settings every build gets from the installation, e.g. DEVELOPER_DIR.
   */
  @NotNull
  public Dictionary getDeclaredBuildSettingValues() {
    final Dictionary result = new Dictionary();
    // Only DEVELOPER_DIR is declared, set to Xcode's base path, and a new Dictionary is built on
    // each call.
    result.setAttribute("DEVELOPER_DIR", Xcode.getBasePath());
    return result;
  }
}
