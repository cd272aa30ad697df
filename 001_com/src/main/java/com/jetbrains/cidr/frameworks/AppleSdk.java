/*
 * Represents one Apple SDK directory built from its plist spec. It fixes the canonical name,
 * display name, version and platform, and keeps the spec's default properties as its build
 * settings. It also looks through the platform's doc sets for an index that matches its platform
 * and version. It acts as its own root provider and reports only its root, as a source URL. Static
 * helpers walk framework and library folders under the SDK root or the developer directory and
 * pass matching files to a processor.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.RootProvider;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleSdk extends UserDataHolderBase implements Sdk, RootProvider, Comparable<AppleSdk>, BuildSettingValuesProvider {
  @NotNull private final VirtualFile myRoot;
  @NotNull private final String myCanonicalName;
  @NotNull private final String myDisplayName;
  @NotNull private final String myVersion;
  @NotNull private final ApplePlatform myPlatform;
  @Nullable
  private String myDocSetPath;
  @Nullable private String myDocSetDescription;
  @NotNull private final DefaultProperties myDefaultProperties;

  /**
   * Throws InvalidSpecException when a required field is still missing after the fallback below,
   * or when the manager knows no platform by the resolved name.
   */
  AppleSdk(@NotNull VirtualFile root, @NotNull Plist spec, @NotNull AppleSdkManager manager) throws InvalidSpecException {
    myRoot = root;

    String name = spec.getString("CanonicalName");
    String displayName = spec.getString("DisplayName");
    String platformName = spec.getDictionary("DefaultProperties", Dictionary.EMPTY_DICTIONARY).getString("PLATFORM_NAME");
    String version = spec.getString("Version");

    if (name == null || displayName == null) {
      // Fallback for specs without CanonicalName/DisplayName: treat as a macosx SDK
      displayName = spec.getString("name");
      platformName = "macosx";
      version = spec.getString("MaximumDeploymentTarget");
      // With MaximumDeploymentTarget "10.8" this gives "macosx10.8"; a missing version still gives
      // a non-null name ("macosx" plus "null"), so the check below relies on version itself being
      // null.
      name = platformName + version;
    }

    if (name == null || displayName == null || platformName == null || version == null) {
      throw InvalidSpecException.unexpectedPListFormat(spec);
    }

    myCanonicalName = name;
    myDisplayName = displayName;
    myVersion = version;

    ApplePlatform platform = manager.findPlatformByName(platformName);
    if (platform == null) {
      List<ApplePlatform> all = manager.getPlatforms();
      String available = all.isEmpty() ? "<none>" : "\n" + StringUtil.join(all, new Function<ApplePlatform, String>() {
        public String fun(ApplePlatform platform) {
          return platform.toString();
        }
      }, "\n");
      throw new InvalidSpecException("Platform '" + platformName + "' not found. Available:" + available);
    }
    myPlatform = platform;

    myDefaultProperties = new DefaultProperties(spec);

    // readDocSet needs myPlatform and myVersion, so it has to run after both are set.
    readDocSet();
  }

  /**
   * Scans folders ending in ".docset" (any case) under the platform's Documentation/DocSets. The
   * first doc set whose Info.plist names this platform family and version ends the search, even if
   * its docSet.dsidx is missing. Plists that cannot be read are skipped. An InvalidSpecException
   * is logged as a warning, and both doc-set fields stay null.
   */
  private void readDocSet() {
    try {
      File platformRoot = myPlatform.getDeveloperSubFile("Documentation/DocSets");
      File[] docsets = platformRoot.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return StringUtil.endsWithIgnoreCase(name, ".docset");
        }
      });
      // listFiles gives null when the folder does not exist or cannot be listed.
      if (docsets == null) return;

      for (File eachDocset : docsets) {
        File plist = new File(eachDocset, "Contents/Info.plist");
        if (!plist.exists()) continue;

        Plist docSetInfo = PlistDriver.readAnyFormatSafe(plist);
        if (docSetInfo == null) continue;

        String docSetPlatform = docSetInfo.getString("DocSetPlatformFamily");
        String docSetPlatformVersion = docSetInfo.getString("DocSetPlatformVersion");
        if (!myPlatform.getName().equals(docSetPlatform) || !myVersion.equals(docSetPlatformVersion)) continue;

        File docSetPath = new File(eachDocset, "Contents/Resources/docSet.dsidx");
        if (docSetPath.exists()) {
          myDocSetPath = docSetPath.getPath();
          myDocSetDescription = docSetInfo.getString("DocSetDescription");
        }
        return;
      }
    }
    catch (InvalidSpecException e) {
      OCLog.LOG.warn(e);
    }
  }

  @NotNull
  public VirtualFile getRoot() {
    return myRoot;
  }

  @NotNull
  public String getName() {
    return myCanonicalName;
  }

  @NotNull
  public String getVersionString() {
    return myVersion;
  }

  @NotNull
  public String getDisplayName() {
    return myDisplayName;
  }

  @NotNull
  public ApplePlatform getPlatform() {
    return myPlatform;
  }

  @NotNull
  public ApplePlatform.Type getPlatformType() {
    return myPlatform.getType();
  }

  @Nullable
  public String getDocSetPath() {
    return myDocSetPath;
  }

  @Nullable
  public String getDocSetDescription() {
    return myDocSetDescription;
  }

  /**
   * Picks an SDK of the base platform that the base platform finds suitable for this one, or this
   * SDK itself when the platform is its own base or no such SDK exists.
   */
  @NotNull
  public AppleSdk getBaseSdk() {
    AppleSdk compatibleSdk;

    final ApplePlatform basePlatform = myPlatform.getBasePlatform();

    // Because of short-circuit ||, the lookup inside the condition runs only when the base
    // platform differs from this one.
    if (myPlatform == basePlatform || (compatibleSdk = basePlatform.findSuitableSdk(this)) == null) {
      compatibleSdk = this;
    }

    return compatibleSdk;
  }

  public boolean processFrameworkFiles(Processor<VirtualFile> processor) {
    return processFiles(processor, "framework", myRoot, AppleFramework.DEFAULT_FRAMEWORK_PATHS);
  }

  public boolean processLibraryFiles(Processor<VirtualFile> processor) {
    return processFiles(processor, "dylib", myRoot, AppleFramework.DEFAULT_LIBRARIES_PATHS);
  }

  /**
   * If DEVELOPER_DIR has no absolute path or no file at that path, nothing is walked and true is
   * returned, the same result as a processor that accepted every file.
   */
  public static boolean processDeveloperFrameworkFiles(BuildSettingsProvider settingsProvider, Processor<VirtualFile> processor) {
    String developerDir = settingsProvider.getBuildSetting("DEVELOPER_DIR").getAbsolutePath();
    VirtualFile root = developerDir != null ? LocalFileSystem.getInstance().findFileByPath(developerDir) : null;
    if (root != null) {
      return processFiles(processor, "framework", root, AppleFramework.DEVELOPER_FRAMEWORK_PATHS);
    }
    return true;
  }

  /**
   * Only direct children of each existing path are checked. The extension is compared
   * case-sensitively and without the dot, e.g. "Foundation.framework" matches "framework". Returns
   * false as soon as the processor does, so later paths are not visited.
   */
  private static boolean processFiles(Processor<VirtualFile> processor, String extension, VirtualFile root, String[] paths) {
    for (String path : paths) {
      VirtualFile frameworkPath = root.findFileByRelativePath(path);
      if (frameworkPath != null) {
        for (final VirtualFile file : frameworkPath.getChildren()) {
          if (extension.equals(file.getExtension())) {
            if (!processor.process(file)) {
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  @NotNull
  @Override
  public Dictionary getDeclaredBuildSettingValues() {
    return myDefaultProperties.defaultProperties;
  }

  @NotNull
  public SdkType getSdkType() {
    return AppleSdkType.getInstance();
  }

  @NotNull
  public String getHomePath() {
    return myRoot.getPath();
  }

  @NotNull
  public VirtualFile getHomeDirectory() {
    return myRoot;
  }

  @NotNull
  public File getSubFile(@Nullable String relativePath) {
    // A null relativePath gives the home directory itself.
    File file = relativePath == null ? new File(getHomePath()) : new File(getHomePath(), relativePath);
    return file;
  }

  @NotNull
  public String getSubFilePath(@Nullable String relativePath) {
    return getSubFile(relativePath).getPath();
  }

  @NotNull
  public SdkModificator getSdkModificator() {
    throw new UnsupportedOperationException();
  }

  public SdkAdditionalData getSdkAdditionalData() {
    return null;
  }

  @NotNull
  public RootProvider getRootProvider() {
    return this;
  }

  @NotNull
  public VirtualFile[] getFiles(@NotNull OrderRootType rootType) {
    // No files are reported for any root type; only getUrls exposes the root, and only for
    // SOURCES.
    return VirtualFile.EMPTY_ARRAY;
  }

  @NotNull
  public String[] getUrls(@NotNull OrderRootType rootType) {
    return rootType == OrderRootType.SOURCES ? new String[]{myRoot.getUrl()} : new String[0];
  }

  public void addRootSetChangedListener(@NotNull RootSetChangedListener listener) {
  }

  public void addRootSetChangedListener(@NotNull RootSetChangedListener listener, @NotNull Disposable parentDisposable) {
  }

  public void removeRootSetChangedListener(@NotNull RootSetChangedListener listener) {
  }

  public String toString() {
    return myDisplayName + " (" + myCanonicalName + ")";
  }

  /**
   * Orders by platform first, then by version from newest to oldest, since the arguments are
   * swapped: "7.0" comes before "6.1" on the same platform.
   */
  public int compareTo(AppleSdk o) {
    int result = getPlatform().compareTo(o.getPlatform());
    if (result != 0) return result;
    return StringUtil.compareVersionNumbers(o.getVersionString(), getVersionString());
  }

  @NotNull
  @Override
  public Object clone() {
    throw new UnsupportedOperationException();
  }
}
