/*
 * Describes one product type read from a platform's plist spec: its id, name, description,
 * optional parent type, package type ids and default build settings. The parent type and the
 * package types are looked up through the owning platform by id each time they are needed. A type
 * that names a parent in "BasedOn" falls back to that chain for its default target name and file
 * type. It also hands the parent to its build-setting provider as the base. getExecutableName
 * turns the declared settings into a file name for a built product.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingValuesProviderWithBase;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleProductType implements BuildSettingValuesProvider {
  public static final String TOOL_TYPE_ID = "com.apple.product-type.tool";
  public static final String APPLICATION_TYPE_ID = "com.apple.product-type.application";
  public static final String FRAMEWORK_TYPE_ID = "com.apple.product-type.framework";
  public static final String STATIC_LIBRARY_TYPE_ID = "com.apple.product-type.library.static";
  public static final String BUNDLE_TYPE_ID = "com.apple.product-type.bundle";

  @NotNull private final ApplePlatform myPlatform;
  @NotNull private final String myId;
  @Nullable private final String myBasedOn;
  @NotNull private final String myName;
  @NotNull private final String myDescription;
  @Nullable private final String myIconNamePrefix;
  @Nullable private final String myDefaultTargetName;
  @NotNull private final List<String> myPackageTypes;
  @NotNull private final Dictionary myBuildSettings;
  @NotNull private final BuildSettingValuesProvider mySettingsValuesProvider;

  /**
   * Identifier, Name and Description are required strings, while BasedOn, DefaultTargetName and
   * IconNamePrefix stay null when absent; a missing PackageTypes list becomes an empty list, and a
   * missing DefaultBuildProperties becomes a new empty dictionary.
   */
  AppleProductType(@NotNull Plist plist, @NotNull final ApplePlatform platform) {
    myPlatform = platform;

    myId = plist.getNotNullString("Identifier");
    myBasedOn = plist.getString("BasedOn");
    myName = plist.getNotNullString("Name");
    myDescription = plist.getNotNullString("Description");
    myDefaultTargetName = plist.getString("DefaultTargetName");
    myIconNamePrefix = plist.getString("IconNamePrefix");
    myPackageTypes = plist.getAttributeList("PackageTypes", String.class, Collections.<String>emptyList());
    myBuildSettings = plist.getDictionary("DefaultBuildProperties", new Dictionary());

    // getBase resolves the parent on each call rather than in the constructor, so the parent type
    // need not be known to the platform when this type is built.
    mySettingsValuesProvider = new BuildSettingValuesProviderWithBase() {
      @Override
      protected BuildSettingValuesProvider getBase() {
        return getBaseType();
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

  @Nullable
  public AppleProductType getBaseType() {
    // Resolved by id on every call and never cached.
    return myPlatform.findProductType(myBasedOn);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getDescription() {
    return myDescription;
  }

  /**
   * Walks up the BasedOn chain until some type declares DefaultTargetName, and returns null when
   * the chain ends without one.
   */
  @Nullable
  public String getDefaultTargetName() {
    if (myDefaultTargetName != null) {
      return myDefaultTargetName;
    }
    AppleProductType base = getBaseType();
    if (base == null) {
      return null;
    }
    else {
      return base.getDefaultTargetName();
    }
  }

  @Nullable
  public String getIconNamePrefix() {
    return myIconNamePrefix;
  }

  @NotNull
  public List<ApplePackageType> getPackageTypes() {
    // Ids are mapped through the platform in declared order, and the caller gets a read-only view
    // of the fresh list.
    List<ApplePackageType> result = new ArrayList<ApplePackageType>(myPackageTypes.size());
    for (String each : myPackageTypes) {
      result.add(myPlatform.findPackageType(each));
    }
    return Collections.unmodifiableList(result);
  }

  @Nullable
  public ApplePackageType getDefaultPackageType() {
    // Only the first declared package id is used; with no package ids the lookup is given null.
    return myPlatform.findPackageType(ContainerUtil.getFirstItem(myPackageTypes, null));
  }

  @NotNull
  @Override
  public Dictionary getDeclaredBuildSettingValues() {
    return mySettingsValuesProvider.getDeclaredBuildSettingValues();
  }

  /**
   * The name is EXECUTABLE_PREFIX (default empty) plus productName plus a suffix taken from
   * EXECUTABLE_SUFFIX, else WRAPPER_SUFFIX, else empty, after the two extension placeholders in it
   * are expanded.
   */
  public String getExecutableName(@NotNull final String productName, @Nullable String wrapperExtension) {
    final Dictionary settings = getDeclaredBuildSettingValues();
    String executable_suffix = settings.getString("EXECUTABLE_SUFFIX", settings.getString("WRAPPER_SUFFIX", ""));
    // $(EXECUTABLE_EXTENSION) prefers the setting over the argument, while $(WRAPPER_EXTENSION)
    // prefers the argument over the setting; e.g. WRAPPER_SUFFIX ".$(WRAPPER_EXTENSION)" with
    // wrapperExtension "app" and productName "Foo" gives "Foo.app".
    String suffix = StringUtil.replace(executable_suffix, "$(EXECUTABLE_EXTENSION)", settings.getString("EXECUTABLE_EXTENSION", wrapperExtension));
    suffix = StringUtil.replace(suffix, "$(WRAPPER_EXTENSION)", wrapperExtension == null ? settings.getString("WRAPPER_EXTENSION") : wrapperExtension);
    return String.format("%s%s%s", settings.getString("EXECUTABLE_PREFIX", ""), productName, suffix);
  }

  public String getFileType() {
    // With no package types of its own, the file type comes from the parent chain, and it is null
    // once the chain runs out.
    if (myPackageTypes.isEmpty()) {
      AppleProductType base = getBaseType();
      return base == null ? null : base.getFileType();
    }
    ApplePackageType packageType = myPlatform.findPackageType(getPackageTypes().get(0).getId());
    return packageType.getFileType();
  }
}
