/*
 * Represents the list of build configurations that belongs either to the project or to one target.
 * It finds its owner by identity when building a display comment. It resolves the default
 * configuration by name and falls back to the first entry.
 */
package com.jetbrains.cidr.xcode.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCConfigurationList extends PBXObject {
  public XCConfigurationList(PBXProjectFile file) {
    super(file);
  }

  /**
   * Checks the project's own list first, then each target's, and produces e.g. Build configuration
   * list for <kind> "App". It returns null when no owner references this list.
   */
  @Override
  public String getComment() {
    final PBXProjectFile file = getFile();
    final PBXProject projectObject = file.getProjectObject();
    final XCConfigurationList projectList = projectObject.getBuildConfigurationList();

    if (projectList == this) {
      return String.format("Build configuration list for PBXProject \"%s\"", file.getName());
    }

    for (PBXTarget each : projectObject.getTargets(null)) {
      final XCConfigurationList targetList = each.getBuildConfigurationList();
      if (targetList == this) {
        return "Build configuration list for " + each.getKind() + " \"" + each.getName() + "\"";
      }
    }

    return null;
  }

  @NotNull
  public List<XCBuildConfiguration> getConfigurations() {
    final List<XCBuildConfiguration> list = resolveAttributeList("buildConfigurations", XCBuildConfiguration.class);
    if (list != null) {
      return list;
    }

    throw new IllegalStateException();
  }

  /**
   * If "defaultConfigurationName" is "Release" but no such configuration exists, it returns the
   * first one, and it returns null for an empty list.
   */
  @Nullable
  public XCBuildConfiguration getDefaultConfiguration() {
    final String name = getAttribute("defaultConfigurationName", String.class);
    if (name != null) {
      final XCBuildConfiguration result = findConfiguration(name);
      if (result != null) {
        return result;
      }
    }

    final List<XCBuildConfiguration> all = getConfigurations();
    return all.isEmpty() ? null : all.get(0);
  }
  
  /**
   * Exact, case-sensitive name match where the first match wins among duplicates, and a null name
   * returns null without scanning.
   */
  @Nullable 
  public XCBuildConfiguration findConfiguration(@Nullable String name) {
    if (name == null) {
      return null;
    }
    for (XCBuildConfiguration each : getConfigurations()) {
      if (each.getName().equals(name)) {
        return each;
      }
    }
    return null;
  }
}
