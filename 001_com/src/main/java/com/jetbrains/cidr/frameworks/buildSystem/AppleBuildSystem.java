/*
 * Reads one build-system description from a property list into an ordered, read-only map of
 * setting specifications. It then answers lookups by trying this system first and falling back
 * along its chain of base systems. The constructor parses each setting entry and wraps the
 * non-null defaults in an inner values provider. It also loads localized descriptions from a
 * ".strings" file beside the plist. The base system is never stored: it is looked up through the
 * provider by the "BasedOn" reference on every call. As a result, settings, specifications,
 * descriptions, category texts and declared values all follow the same own-then-base order.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleBuildSystem implements BuildSettingValuesProvider {
  @NotNull private final AppleBuildSystemProvider myProvider;
  @NotNull private final String myId;
  @NotNull private final String myName;
  @Nullable private final String myBasedOnRef;
  @NotNull private final Map<String, BuildSettingSpecification> mySettings;
  @NotNull private final BuildSettingValuesProvider mySettingValuesProvider;
  @Nullable private final BuildSettingDescriptions myDescriptions;

  public enum Type {
    CORE("com.apple.build-system.core"),
    NATIVE("com.apple.build-system.native"),
    STANDARD_SETTINGS("com.apple.buildsettings.standard");
    @NotNull private final String myId;

    Type(@NotNull final String id) {
      myId = id;
    }

    @NotNull
    public String getId() {
      return myId;
    }
  }

  public AppleBuildSystem(@NotNull File file, @NotNull Plist plist, @NotNull AppleBuildSystemProvider provider) {
    myProvider = provider;
    myId = plist.getNotNullString("Identifier");
    myName = plist.getNotNullString("Name");
    myBasedOnRef = plist.getString("BasedOn");

    // "Options" is read with a null default so that a missing key can be told apart from an empty
    // list. Only then is "Properties" tried, and a plist with neither key yields no settings.
    List<Dictionary> settings = plist.getAttributeList("Options", Dictionary.class, null);
    if (settings == null) settings = plist.getAttributeList("Properties", Dictionary.class, Collections.<Dictionary>emptyList());

    // Keeps settings in file order; a repeated name replaces the earlier specification but keeps
    // its first position in the map.
    LinkedHashMap<String, BuildSettingSpecification> result = new LinkedHashMap<String, BuildSettingSpecification>();
    for (Dictionary each : settings) {
      readSetting(file, each, result);
    }
    mySettings = Collections.unmodifiableMap(result);

    // The inner provider takes its base from getBaseBuildSystem on each call, so the base chain is
    // resolved when values are queried, not at construction. getSettings builds a fresh Dictionary
    // on every call and skips settings that have no default value.
    mySettingValuesProvider = new BuildSettingValuesProviderWithBase() {
      @Override
      protected BuildSettingValuesProvider getBase() {
        return getBaseBuildSystem();
      }

      @Override
      @NotNull
      protected Dictionary getSettings() {
        final Dictionary result = new Dictionary();
        for (Map.Entry<String, BuildSettingSpecification> each : mySettings.entrySet()) {
          final Object defaultValue = each.getValue().getDefaultValue();
          if (defaultValue != null) {
            result.put(each.getKey(), defaultValue);
          }
        }
        return result;
      }
    };

    // The ".strings" file beside the plist is tried before the one under "English.lproj". For a
    // system named "Foo" in directory D, D/Foo.strings is tried before
    // D/English.lproj/Foo.strings.
    myDescriptions = loadLayout(new File(file.getParent(), myName + ".strings"),
                                new File(file.getParent(), "English.lproj/" + myName + ".strings"));
  }

  @Nullable
  private static BuildSettingDescriptions loadLayout(final File... layoutFiles) {
    // Candidates are tried in order and the first one that reads wins. A file that exists but
    // throws IOException is logged, and the next file is tried. The result is null when none
    // loads.
    for (File each : layoutFiles) {
      if (each.exists() && !each.isDirectory()) {
        try {
          return new BuildSettingDescriptions(each);
        } catch (IOException e) {
          OCLog.LOG.warn("Cannot read build settings layout file: " + each, e);
        }
      }
    }
    return null;
  }

  /**
   * Entries with no "Name" are logged at debug level and dropped. "Enumeration" or "enum", in any
   * letter case, becomes an enum specification whose "Values" list is empty when missing. Every
   * other type name is matched case-insensitively to a plain specification.
   */
  private static void readSetting(@NotNull final File file, final Dictionary each, final Map<String, BuildSettingSpecification> result) {
    final String name = each.getString("Name");
    final String type = each.getString("Type");
    final String uiType = each.getString("UIType");
    final String category = each.getString("Category");
    final Object defValue = each.getAttribute("DefaultValue", null);

    if (name == null) {
      OCLog.LOG.debug("Cannot read build option's name in file: " + file + ":\n" + each);
      return;
    }

    final BuildSettingSpecification desc;
    if ("Enumeration".equalsIgnoreCase(type) || "enum".equalsIgnoreCase(type)) {
      final List<Object> values = each.getAttributeList("Values", Object.class, Collections.emptyList());
      desc = new EnumBuildSettingSpecification(name, values, uiType, category, defValue);
    }
    else {
      final BuildSettingSpecification.Type convertedType;
      // A missing "Type" is treated as STRING, the same as an explicit "String".
      if (type == null || "String".equalsIgnoreCase(type)) {
        convertedType = BuildSettingSpecification.Type.STRING;
      }
      else if ("Boolean".equalsIgnoreCase(type) || "bool".equalsIgnoreCase(type)) {
        convertedType = BuildSettingSpecification.Type.BOOLEAN;
      }
      else if ("StringList".equalsIgnoreCase(type)) {
        convertedType = BuildSettingSpecification.Type.STRING_LIST;
      }
      else if ("Path".equalsIgnoreCase(type)) {
        convertedType = BuildSettingSpecification.Type.PATH;
      }
      else if ("PathList".equalsIgnoreCase(type)) {
        convertedType = BuildSettingSpecification.Type.PATH_LIST;
      }
      else if ("CompilerVersion".equalsIgnoreCase(type) || "CodeSignIdentity".equalsIgnoreCase(type)) {
        convertedType = BuildSettingSpecification.Type.STRING;
      }
      else {
        OCLog.LOG.warn("unknown build setting type in file " + file + ":\n" + each);
        convertedType = BuildSettingSpecification.Type.STRING;
      }

      desc = new BuildSettingSpecification(convertedType, name, uiType, category, defValue);
    }

    result.put(name, desc);
  }

  @NotNull
  public String getId() {
    return myId;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /**
   * Returns null when there is no "BasedOn" reference. Otherwise it asks the provider anew on
   * every call, so each fallback below repeats this lookup.
   */
  @Nullable
  public AppleBuildSystem getBaseBuildSystem() {
    //noinspection ConstantConditions
    return myBasedOnRef == null ? null : myProvider.findBuildSystemByRef(myBasedOnRef);
  }

  @Nullable
  public String getBaseBuildSystemRef() {
    return myBasedOnRef;
  }

  /**
   * Returns the union of this system's names and, recursively, all base names. Without a base, the
   * key set of the read-only map is returned directly and keeps file order. With a base, the names
   * are copied into a HashSet, so order is not kept.
   */
  @NotNull
  public Set<String> getBuildSettings() {
    Set<String> result = mySettings.keySet();

    final AppleBuildSystem base = getBaseBuildSystem();
    if (base != null) {
      result = new HashSet<String>(result);
      result.addAll(base.getBuildSettings());
    }
    return Collections.unmodifiableSet(result);
  }

  /**
   * A specification declared here hides any base specification with the same name. The search
   * moves up the chain only when this system has none.
   */
  @Nullable
  public BuildSettingSpecification getSpecification(@Nullable String settingName) {
    if (settingName == null) return null;

    BuildSettingSpecification result = mySettings.get(settingName);
    if (result == null) {
      final AppleBuildSystem base = getBaseBuildSystem();
      result = base != null ? base.getSpecification(settingName) : null;
    }
    return result;
  }

  /**
   * A system with no loaded ".strings" file passes every description lookup on to its base.
   */
  @Nullable
  public BuildSettingDescription getDescription(@Nullable final String settingName) {
    if (settingName == null) return null;

    BuildSettingDescription result = myDescriptions != null ? myDescriptions.getDescription(settingName) : null;
    if (result == null) {
      final AppleBuildSystem base = getBaseBuildSystem();
      result = base != null ? base.getDescription(settingName) : null;
    }
    return result;
  }

  @Nullable
  public String getCategoryDescription(@Nullable final String category) {
    if (category == null) return null;

    String result = myDescriptions != null ? myDescriptions.getCategoryDescription(category) : null;
    if (result == null) {
      final AppleBuildSystem base = getBaseBuildSystem();
      result = base != null ? base.getCategoryDescription(category) : null;
    }
    return result;
  }

  /**
   * Delegates to the inner provider built in the constructor.
   */
  @Override
  @NotNull
  public Dictionary getDeclaredBuildSettingValues() {
    return mySettingValuesProvider.getDeclaredBuildSettingValues();
  }


  @Override
  public String toString() {
    return "Build System: " + myId + (myBasedOnRef != null ? " Based on: " + myBasedOnRef : "");
  }
}
