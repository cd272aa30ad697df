/*
 * Describes an Xcode 3 project template stored as a directory whose props may hold a
 * TemplateSelection map from a condition string to a relative sub-template path. The condition is
 * built from the chosen product type followed by the keys of the checked checkboxes.
 * iterateOptions offers these choices, and populate rebuilds the same condition to pick the
 * directory to copy. The description and icons come from the single *.xcodeproj found in the
 * sub-template under the empty condition. populate creates the product directory, fills a macro
 * map, copies the selected template tree into it, and returns the path of a generated .xcodeproj.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Xcode3ProjectTemplate extends XcodeProjectTemplate {
  @Nullable private final ApplePlatform mySupportedPlatform;

  /**
   * The template name passed to the superclass is the last component of the path.
   */
  public Xcode3ProjectTemplate(@NotNull String path, @Nullable Map<String, Object> props, @Nullable final ApplePlatform supportedPlatform) {
    //noinspection ConstantConditions
    super(new File(path).getName(), path, props);
    mySupportedPlatform = supportedPlatform;
  }

  @NotNull
  @Override
  public Set<ApplePlatform> getSupportedPlatforms() {
    return getSupportedPlatforms(mySupportedPlatform);
  }

  /**
   * If the condition maps to a string, that string is resolved relative to the template root. Any
   * other case, including an unknown condition, returns the root itself.
   */
  private String getTemplatePath(@NotNull String condition) {
    final Map<String, Object> props = getProps();
    final Object templateSelectionMap = props.get("TemplateSelection");
    if (templateSelectionMap instanceof Map) {
      final Object o = ((Map)templateSelectionMap).get(condition);
      if (o instanceof String) {
        // relative path
        return new File(getPath(), (String)o).getPath();
      }
    }
    return getPath();
  }

  @Nullable
  @Override
  public String buildDescription() {
    final String templatePath = getTemplatePath("");
    if (templatePath != null) {
      final File file = new File(templatePath);
      if (file.exists()) {
        final String[] list = file.list(new FilenameFilter() {
          public boolean accept(File dir, String name) {
            return "xcodeproj".equals(FileUtil.getExtension(name));
          }
        });
        // Only a directory with exactly one *.xcodeproj entry is used; with zero or several
        // entries, the description is null.
        if (list.length == 1) {
          File plist = new File(new File(templatePath, list[0]), "TemplateInfo.plist");
          if (plist.exists()) {
            Plist read = PlistDriver.readAnyFormatSafe(plist);
            return read == null ? null : read.getString("Description");
          }
        }
      }
    }
    return null;
  }

  @NotNull
  @Override
  protected Pair<Icon, Icon> getSmallAndBigIcons() {
    final String templatePath = getTemplatePath("");
    if (templatePath != null) {
      final String[] list = new File(templatePath).list(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return "xcodeproj".equals(FileUtil.getExtension(name));
        }
      });
      // The icon file is looked up inside the single *.xcodeproj entry. Any other count gives an
      // empty pair.
      if (list.length == 1) {
        return readIconsFrom(new File(new File(templatePath, list[0]), "TemplateIcon.icns"));
      }
    }
    return Pair.empty();
  }

  @Override
  public void iterateOptions(@NotNull OptionConsumer c) {
    final Map<String, Object> props = getProps();

    c.consume(OptionConsumer.Type.TEXT, "productName", "Product Name", null, null, null, "ProductName", true, true, null);
    c.consume(OptionConsumer.Type.TEXT, "bundleIdentifierPrefix", "Company Identifier", null, null, null, "com.yourcompany", true, false,
              null);
    // The bundle identifier is shown as a read-only STATIC field whose value is a pattern string
    // built from the other two options.
    c.consume(OptionConsumer.Type.STATIC, "bundleIdentifier", "Bundle Identifier", null, 
              "___VARIABLE_bundleIdentifierPrefix:bundleIdentifier___.___VARIABLE_productName:RFC1034Identifier___", null, null, false, true, null);

    final List<Map> popup = (List<Map>)props.get("PopupMenu");
    if (popup != null) {
      // Unlike the file template, the popup offers the items' Key values, so the selected value
      // can be used directly as the start of the selection condition in populate.
      c.consume(OptionConsumer.Type.POPUP, "productType", "Device Family", ContainerUtil.map(popup, new Function<Map, String>() {
        public String fun(Map map) {
          return (String)map.get("Key");
        }
      }), null, null, null, false, false, null);
    }

    final List<Map> checkboxes = (List<Map>)props.get("Checkboxes");
    if (checkboxes != null) {
      for (Map checkbox : checkboxes) {
        final String title = (String)checkbox.get("Title");
        // Checkboxes titled "Not used" are hidden here and are also skipped in populate, so the
        // condition is built only from keys the user could set.
        if (!"Not used".equals(title)) {
          c.consume(OptionConsumer.Type.CHECKBOX, (String)checkbox.get("Key"), title, Boolean.FALSE, Boolean.FALSE, null, null, false, false,
                    null);
        }
      }
    }
  }

  @Nullable
  public String populate(@NotNull Map<String, Object> props, @Nullable Project currentProject, @NotNull ApplePlatform platform) {
    final String path = (String)props.get("productPath");
    //noinspection ConstantConditions
    File directory = new File(path);
    // The product directory must exist before the copy. Failing to create it is reported by
    // throwing TemplateIOException.
    if (!directory.exists() && !directory.mkdirs()) {
      throw new XcodeTemplateUtil.TemplateIOException("Unable to create directory: " + path);
    }

    String srcPath;

    String templateSelection = "";
    String productType = (String)props.get("productType");
    if (productType != null) {
      templateSelection = productType;
    }
    // For example, productType "iPhone" with the checked checkbox key "CoreData" gives the
    // condition "iPhoneCoreData", which is then looked up in TemplateSelection.
    List<Map> checkboxes = (List<Map>)getProps().get("Checkboxes");
    if (checkboxes != null) {
      for (Map checkbox : checkboxes) {
        final String title = (String)checkbox.get("Title");
        if (!"Not used".equals(title)) {
          final String key = (String)checkbox.get("Key");
          Boolean value = (Boolean)props.get(key);
          if (value) templateSelection += key;
        }
      }
    }
    srcPath = getTemplatePath(templateSelection);
    final File templatePathFile = new File(srcPath);
    LOG.assertTrue(templatePathFile.exists(), String.format("Xcode project template path does not exists: '%s'", srcPath));

    try {
      if (!directory.exists() && !directory.mkdirs()) {
        return null;
      }

      Map<String, String> macros =
        XcodeTemplateUtil.fillProjectMacros((String)props.get("productName"), (String)props.get("bundleIdentifierPrefix"), (String)props.get("productName"));
      // Maps the template directory's name, with its spaces removed, to the product name, so that
      // occurrences of that name in the copied files are replaced by the product name.
      macros.put(templatePathFile.getName().replace(" ", ""), (String)props.get("productName"));
      addPlatformVersionInfo(platform, macros);
      XcodeTemplateUtil.putMacro("UUID", XcodeTemplateUtil.generateUuid(), macros);

      XcodeTemplateUtil.copyRecursively(currentProject, templatePathFile, directory, macros, null, XcodeTemplateUtil.getFilterFunction());

      File[] projectFiles = directory.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.endsWith(".xcodeproj");
        }
      });
      // Returns the first entry ending in ".xcodeproj". File.listFiles guarantees no order, so if
      // there are several matches, which one is returned is not fixed.
      return projectFiles == null || projectFiles.length <= 0 ? null : projectFiles[0].getPath();
    }
    catch (IOException e) {
      LOG.error(e);
      return null;
    }
  }
}
