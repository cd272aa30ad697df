/*
 * Base for project templates. It holds a name, a path and optional properties, and builds its
 * description lazily from a subclass hook. It loads its icons from Xcode's application resources,
 * with a system icon as the fallback. Static factories create the Xcode 3 and Xcode 4 kinds.
 * Options reach callers through OptionConsumer, whose Type set differs from the file-template one.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.Icns;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.objc.XcodeProjFileType;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeProjectTemplate extends XcodeTemplate<XcodeProjectTemplate.OptionConsumer> {
  protected static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.frameworks.XcodeProjectTemplate");

  public static final String PRODUCT_PATH = "productPath";

  private String myName;
  private String myPath;
  private Map<String, Object> myProps;

  private String myDescription;

  public XcodeProjectTemplate(@NotNull String name, @NotNull String path, @Nullable Map<String, Object> props) {
    myName = name;
    myPath = path;
    myProps = props;
  }

  /**
   * iOS records the platform's own version as latest_iphoneos. Any other type records the default
   * SDK's version as latest_macosx instead of the platform's version. A null platform adds
   * nothing.
   */
  protected static void addPlatformVersionInfo(@Nullable ApplePlatform platform, @NotNull Map<String, String> vars) {
    if (platform == null) return;

    switch (platform.getType()) {
      case IOS:
        vars.put("latest_iphoneos", platform.getVersion());
        break;

      default:
        vars.put("latest_macosx", AppleSdkManager.getInstance().getDefaultSdk().getVersionString());
        break;
    }
  }

  @Override
  @NotNull
  protected Pair<Icon, Icon> getDefaultIcons() {
    Pair<Icon, Icon> icons = Pair.empty();
    // Tries the icns files in order. The first that reads without an IOException supplies the 16-
    // and 32-pixel icons and ends the loop.
    for (final String name : Arrays.asList(
      Xcode.getApplicationFilePath() + "/Contents/Resources/xcode-project_Icon.icns",
      Xcode.getApplicationFilePath() + "/Contents/Resources/docicon.icns"
    )) {
      try {
        Icns icns = Icns.read(name);
        icons = Pair.<Icon, Icon>create(
          icns.findIcon(Icns.Type.ICON_16, null),
          icns.findIcon(Icns.Type.ICON_32, null)
        );
      } catch (IOException e) {
        continue;
      }
      break;
    }

    // If no small icon was found, the system icon for a dummy file with the project file extension
    // is used. icons.first is null here, so that icon is taken and the big icon is kept.
    if (icons.first == null) {
      Icon icon = getSystemIcon(new File("temp." + XcodeProjFileType.INSTANCE.getDefaultExtension()));
      icons = Pair.create(icons.first != null ? icons.first : icon, icons.second);
    }

    return icons;
  }

  @NotNull
  public String getCategoryName() {
    // The category is the name of the directory that contains the template path, so
    // .../Application/Cocoa gives Application.
    return new File(getPath()).getParentFile().getName();
  }

  @Override
  @NotNull
  public String getDescription() {
    // buildDescription runs once. notNullize stores a null result as an empty string, so the
    // cached value is never null afterwards.
    if (myDescription == null) {
      myDescription = StringUtil.notNullize(buildDescription());
    }
    return myDescription;
  }

  @Nullable
  protected abstract String buildDescription();

  public static XcodeProjectTemplate createXcode3Template(@NotNull final File plistFile, @Nullable Map<String, Object> props, @Nullable ApplePlatform platform) {
    // An Xcode 3 template's path is the directory containing its plist file.
    return new Xcode3ProjectTemplate(plistFile.getParent(), props, platform);
  }

  public static XcodeProjectTemplate createXcode4Template(@NotNull File templateHome,
                                                          @NotNull Map<String, Object> props,
                                                          @NotNull Map<String, Pair<File, Map<String, Object>>> templateMap,
                                                          @NotNull Map<String, List<String>> libraryFileExtensionMap) {
    return new Xcode4ProjectTemplate(templateHome.getPath(), props, templateMap, libraryFileExtensionMap);
  }

  public String getPath() {
    return myPath;
  }

  @NotNull
  public Map<String, Object> getProps() {
    // Null props are presented as an empty immutable map, so callers need no null check.
    return myProps == null ? Collections.<String, Object>emptyMap() : myProps;
  }

  public interface OptionConsumer {
    enum Type {TEXT, CHECKBOX, POPUP, STATIC}

    void consume(@NotNull Type type, @NotNull String identifier, @Nullable String name, @Nullable Object description, @Nullable Object value, @Nullable List<String> defaultValue, @Nullable String valueDescription, boolean required, boolean multi, @Nullable String fileChooserTitle);
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return myName;
  }

  @Override
  public abstract void iterateOptions(@NotNull OptionConsumer consumer);
}
