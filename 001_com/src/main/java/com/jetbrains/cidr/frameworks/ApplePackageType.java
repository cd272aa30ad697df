package com.jetbrains.cidr.frameworks;

import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingValuesProviderWithBase;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.plist.Plist;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package type spec of a platform (executable, wrapper, static library ...): the file type of
 * its product and its default build settings, layered over the type it is based on.
 */
public class ApplePackageType implements BuildSettingValuesProvider {
  @NotNull private final ApplePlatform myPlatform;
  @NotNull private final String myId;
  @Nullable private final String myBasedOn;
  @Nullable private final String myFileType;
  @NotNull private final Dictionary myBuildSettings;
  @NotNull private final BuildSettingValuesProvider mySettingsValuesProvider;

  ApplePackageType(@NotNull Plist plist, @NotNull ApplePlatform platform) {
    myPlatform = platform;
    myId = plist.getNotNullString("Identifier");
    myBasedOn = plist.getString("BasedOn");
    // A missing ProductReference reads as empty, so the file type is then null and comes from the
    // base.
    myFileType = plist.getDictionary("ProductReference", Dictionary.EMPTY_DICTIONARY).getString("FileType");
    // Missing defaults give a new empty dictionary belonging to this type.
    myBuildSettings = plist.getDictionary("DefaultBuildSettings", new Dictionary());
    // This type's own settings are layered over those of the type it is based on.
    mySettingsValuesProvider = new BuildSettingValuesProviderWithBase() {
      @Override
      protected BuildSettingValuesProvider getBase() {
        // Not kept: the base is looked up by id on every call. Null when there is no BasedOn or
        // the platform has no such type.
        return myPlatform.findPackageType(myBasedOn);
      }

      @NotNull
      @Override
      protected Dictionary getSettings() {
        return myBuildSettings;
      }
    };
  }

  @NotNull
  public String getId() {
    return myId;
  }

  /**
   * The file type of the product ("ProductReference"/"FileType"), e.g. "wrapper.application",
   * or that of the base type.
   */
  @Nullable
  public String getFileType() {
    // Own value first, then the base's, up the BasedOn chain; null when no type in the chain names
    // one or a base is not found.
    if (myFileType != null) return myFileType;
    ApplePackageType base = myPlatform.findPackageType(myBasedOn);
    return base == null ? null : base.getFileType();
  }

  @NotNull
  @Override
  public Dictionary getDeclaredBuildSettingValues() {
    return mySettingsValuesProvider.getDeclaredBuildSettingValues();
  }

  @Override
  public String toString() {
    return myId;
  }
}
