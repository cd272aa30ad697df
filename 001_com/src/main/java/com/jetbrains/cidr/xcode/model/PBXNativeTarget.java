/*
 * Models a native build target whose kind comes from the product type id string stored in the
 * "productType" attribute. Predicates such as tool, application, framework and static library test
 * that id by prefix or by exact match. Platform-specific data is found by asking an ApplePlatform
 * for the product type with that id, and the package type and icon are derived from the result.
 * The icon is computed once and cached, falling back to the inherited icon when no platform yields
 * a known icon name.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Ref;
import com.jetbrains.cidr.frameworks.ApplePackageType;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleProductType;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.cidr.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.objc.ui.OCIcons;

import java.util.Arrays;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class PBXNativeTarget extends PBXTarget {
  /**
   * A null field means the icon has not been computed yet. The Ref wrapper lets a computed null
   * icon be cached too, so calcIcon is not run again.
   */
  @Nullable
  private Ref<Icon> myIconCache;
  public PBXNativeTarget(PBXProjectFile owner) {
    super(owner);
  }

  @Nullable
  public AppleProductType getProductType(@Nullable ApplePlatform platform) {
    // A null platform yields null without reading the product type id.
    return platform == null ? null : platform.findProductType(getProductTypeId());
  }

  @Nullable
  public ApplePackageType getPackageType(@Nullable ApplePlatform platform) {
    AppleProductType productType = getProductType(platform);
    return productType == null ? null : productType.getDefaultPackageType();
  }

  @Nullable
  private String getProductTypeId() {
    return getAttribute("productType", String.class);
  }

  @Nullable
  public PBXFileReference getProductReference() {
    return resolveAttribute("productReference", PBXFileReference.class);
  }

  public static boolean isExecutable(@Nullable PBXTarget target) {
    return target instanceof PBXNativeTarget && ((PBXNativeTarget)target).isExecutable();
  }

  public boolean isExecutable() {
    return isTool() || isApplication();
  }

  public boolean isTool() {
    String id = getProductTypeId();
    // This is a prefix match, so any id that begins with the tool type string counts as a tool.
    // isApplication and isFramework use the same kind of match.
    return id != null && id.startsWith("com.apple.product-type.tool");
  }

  public boolean isApplication() {
    String id = getProductTypeId();
    return id != null && id.startsWith("com.apple.product-type.application");
  }

  public boolean isFramework() {
    String id = getProductTypeId();
    return id != null && id.startsWith("com.apple.product-type.framework");
  }

  public boolean isStaticLibrary() {
    // Unlike the predicates above, this one needs an exact match of the whole id.
    return "com.apple.product-type.library.static".equals(getProductTypeId());
  }

  public boolean isUnitTests() {
    // A unit-test target is a plain bundle type whose product file's display name ends in
    // ".octest". Any other bundle, or a bundle with no product reference, is not one.
    if (!"com.apple.product-type.bundle".equals(getProductTypeId())) {
      return false;
    }
    PBXFileReference ref = getProductReference();
    return ref != null && ref.getDisplayName().endsWith(".octest");
  }

  @Nullable
  public AppleBuildSystem.Type getBuildSystem() {
    return AppleBuildSystem.Type.NATIVE;
  }

  @Override
  public Icon getIcon() {
    if (myIconCache == null) myIconCache = Ref.create(calcIcon());
    return myIconCache.get();
  }

  @Nullable
  private Icon calcIcon() {
    // prefer macOS icons
    for (ApplePlatform each : Arrays.asList(
      AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.MACOS),
      AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.IOS)))
    {
      // Platforms are tried with macOS first. A platform that does not know the type, or whose
      // icon name prefix matches none of the five names, lets the loop move on to the next
      // platform. A null platform simply yields a null product type here.
      AppleProductType productType = getProductType(each);
      if (productType != null) {
        String icon = productType.getIconNamePrefix();
        if ("TargetApp".equals(icon)) return OCIcons.APPLICATION;
        if ("TargetExecutable".equals(icon)) return OCIcons.EXECUTABLE;
        if ("TargetLibrary".equals(icon)) return OCIcons.LIBRARY;
        if ("TargetFramework".equals(icon)) return OCIcons.FRAMEWORK;
        if ("TargetPlugin".equals(icon)) return OCIcons.BUNDLE;
      }
    }
    return super.getIcon();
  }
}
