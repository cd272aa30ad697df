/*
 * Models a build target read from a parsed project file, taking its name, product name,
 * configuration list, dependencies and build phases from stored attributes. Every configuration
 * lookup goes through the configuration list. getPreferredConfiguration favours debug
 * configurations, and findSimilarOfPreferredConfiguration first matches a configuration by name
 * and otherwise falls back to that preferred one. Dependencies reach other targets through their
 * proxies. getBuildPhase maps a requested phase type to a phase class, or compares kind strings
 * when the type name is not recognised.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.objc.ui.OCIcons;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXTarget extends PBXContainerItem {
  public enum Type {
    NATIVE,
    AGGREGATE,
    LEGACY
  }

  public PBXTarget(PBXProjectFile file) {
    super(file);
  }

  @NotNull
  public String getName() {
    String value = getNotNullAttribute("name", String.class);
    assert value != null;

    return value;
  }

  @NotNull
  public String getProductName() {
    String value = getNotNullAttribute("productName", String.class);
    assert value != null;

    return value;
  }

  @NotNull
  public XCConfigurationList getBuildConfigurationList() {
    XCConfigurationList list = resolveNotNullAttribute("buildConfigurationList", XCConfigurationList.class);
    return list;
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildConfigurations() {
    return getBuildConfigurationList().getConfigurations();
  }

  @Nullable
  public XCBuildConfiguration findBuildConfiguration(@Nullable String name) {
    return getBuildConfigurationList().findConfiguration(name);
  }

  @Nullable
  public XCBuildConfiguration findSimilarOfPreferredConfiguration(@Nullable XCBuildConfiguration similarWith) {
    // The match is by name only, so a configuration from another target named "Release" maps to
    // this target's "Release" when it exists. A null argument or a name with no match falls
    // through to the preferred configuration.
    XCBuildConfiguration result = similarWith == null ? null :
                                  findBuildConfiguration(similarWith.getName());
    if (result == null) {
      result = getPreferredConfiguration();
    }

    return result;
  }

  @Nullable
  public XCBuildConfiguration getPreferredConfiguration() {
    // The order of choice: the default configuration if it is a debug one, then the first debug
    // configuration in list order, then the default again even when it is not debug. For example,
    // a default "Release" with list [Release, Debug] yields Debug. The result is null only when
    // the default is null and no configuration is debug.
    XCBuildConfiguration def = getBuildConfigurationList().getDefaultConfiguration();
    if (def != null && def.isDebug()) {
      return def;
    }

    for (XCBuildConfiguration each : getBuildConfigurations()) {
      if (each.isDebug()) {
        return each;
      }
    }

    return def;
  }

  @NotNull
  public List<PBXTargetDependency> getDependencies() {
    return resolveAttributeList("dependencies", PBXTargetDependency.class);
  }

  @NotNull
  public List<PBXTarget> getResolvedDependencies() {
    // mapNotNull drops dependencies whose proxy is missing or does not resolve, so the result can
    // be shorter than getDependencies and keeps its order.
    return ContainerUtil.mapNotNull(getDependencies(), new NullableFunction<PBXTargetDependency, PBXTarget>() {
        @Override
        public PBXTarget fun(final PBXTargetDependency each) {
          return each.resolveTarget();
        }
      });
  }

  @NotNull
  public List<PBXBuildPhase> getBuildPhases() {
    return resolveAttributeList("buildPhases", PBXBuildPhase.class);
  }

  @Nullable
  public PBXBuildPhase getBuildPhase(@Nullable PBXBuildPhase.PhaseType type) {
    // A null type returns null without reading the build phases attribute.
    if (type == null) {
      return null;
    }

    // typeFromName can return null for an unrecognised name, which sends every phase to the
    // kind-string comparison below instead of the switch.
    final PBXBuildPhase.Type buildPhaseType = PBXBuildPhase.Type.typeFromName(type.getName());

    // The first phase in list order that matches wins, so later phases of the same kind are never
    // returned.
    for (PBXBuildPhase phase : getBuildPhases()) {
      if (buildPhaseType != null) {
        switch (buildPhaseType) {
          case SOURCES: {
            if (phase instanceof PBXSourcesBuildPhase) return phase;
            break;
          }
          case FRAMEWORKS: {
            if (phase instanceof PBXFrameworksBuildPhase) return phase;
            break;
          }
          case RESOURCES: {
            if (phase instanceof PBXResourcesBuildPhase) return phase;
            break;
          }
          case REZ: {
            if (phase instanceof PBXRezBuildPhase) return phase;
            break;
          }
          case COPY_FILES: {
            if (phase instanceof PBXCopyFilesBuildPhase) return phase;
            break;
          }
          case HEADERS: {
            if (phase instanceof PBXHeadersBuildPhase) return phase;
            break;
          }
          case SHELL_SCRIPT: {
            if (phase instanceof PBXShellScriptBuildPhase) return phase;
            break;
          }
        }
      }
      else {
        // The kind string is built from the type name, so a name "X" matches only phases whose
        // kind is exactly "PBXXBuildPhase".
        if (("PBX" + type.getName() + "BuildPhase").equals(phase.getKind())) return phase;
      }
    }

    return null;
  }

  @Nullable
  public AppleBuildSystem.Type getBuildSystem() {
    return null;
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitTarget(this);
  }

  @Nullable
  public Icon getIcon() {
    return OCIcons.TARGET;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return getName();
  }
}
