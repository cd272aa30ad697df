/*
 * Wraps the root project object of an Xcode project file and reads its main group, build
 * configuration list and targets through the attribute resolution it inherits. Every target lookup
 * ends in selectTargets. That method returns the list unchanged when no class is given, or keeps
 * only targets of that runtime type. For a file, the build files that reference it are collected,
 * their targets are gathered, and the targets are put back in the order the project declares them.
 * User build settings come from the user extension object, or EMPTY_DICTIONARY when it has none.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.xcode.Dictionary;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXProject extends PBXObject {
  public PBXProject(PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    return "Project object";
  }

  @Nullable
  public PBXGroup getMainGroup() {
    return resolveAttribute("mainGroup", PBXGroup.class);
  }

  @NotNull
  public XCConfigurationList getBuildConfigurationList() {
    return resolveNotNullAttribute("buildConfigurationList", XCConfigurationList.class);
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildConfigurations() {
    return getBuildConfigurationList().getConfigurations();
  }

  @Nullable
  public XCBuildConfiguration findBuildConfiguration(@Nullable String name) {
    return getBuildConfigurationList().findConfiguration(name);
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargets(@Nullable final Class<T> clazz) {
    return selectTargets(resolveAttributeList("targets", PBXTarget.class), clazz);
  }

  /**
   * Gathers the distinct non-null targets of the given build files, then reorders them to follow
   * the project's own target list. For example, build files pointing at B and A, in a project
   * listing A, B, C, give [A, B]. The project is reached through the first build file's file, so
   * empty input returns an empty list without touching any project.
   */
  private static List<PBXTarget> getTargets(List<PBXBuildFile> buildFiles) {
    final Set<PBXTarget> targets = new THashSet<PBXTarget>();
    for (PBXBuildFile buildFile : buildFiles) {
      final PBXTarget target = buildFile.getTarget();
      if (target != null) targets.add(target);
    }
    if (!buildFiles.isEmpty()) {
      final List<PBXTarget> all = new ArrayList<PBXTarget>(
          buildFiles.get(0).getFile().getProjectObject().getTargets((Class<PBXTarget>)null));
      all.retainAll(targets);
      return all;
    }
    else {
      return Collections.emptyList();
    }
  }

  @NotNull
  public static <T extends PBXTarget> List<T> getTargetsForFileReference(@Nullable PBXFileReference file,
                                                                         @Nullable Class<T> clazz) {
    final List<PBXBuildFile> buildFiles = PBXBuildFile.findByReference(file);
    return selectTargets(getTargets(buildFiles), clazz);
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargetsForFile(@Nullable VirtualFile file, @Nullable final Class<T> clazz) {
    final List<PBXBuildFile> buildFiles = PBXBuildFile.findByFile(getFile(), file);
    return selectTargets(getTargets(buildFiles), clazz);
  }

  @NotNull
  private static <T extends PBXTarget> List<T> selectTargets(@NotNull List<PBXTarget> all, @Nullable Class<T> clazz) {
    // With no class the input list itself is returned; only the filtered branch wraps its result
    // as unmodifiable.
    if (clazz == null) {
      //noinspection unchecked
      return (List<T>) all;
    }
    else {
      final List<T> result = new SmartList<T>();
      for (PBXTarget each : all) {
        if (clazz.isInstance(each)) {
          result.add((T) each);
        }
      }

      return Collections.unmodifiableList(result);
    }
  }

  @Nullable
  public <T extends PBXTarget> T findTarget(@Nullable String name, @Nullable Class<T> clazz) {
    // A null name never matches, so the result is null.
    if (name == null) return null;
    // The first target in project order whose name matches wins, and later duplicates are ignored.
    for (T each : getTargets(clazz)) {
      if (name.equals(each.getName())) return each;
    }
    return null;
  }

  @Nullable
  public <T extends PBXTarget> T findTargetFor(@Nullable XCBuildConfiguration config, @Nullable Class<T> clazz) {
    if (config == null) return null;
    for (T eachTarget : getTargets(clazz)) {
      for (XCBuildConfiguration eachConfig : eachTarget.getBuildConfigurations()) {
        // Compares by identity, so an equal but distinct configuration instance does not match.
        if (eachConfig == config) return eachTarget;
      }
    }
    return null;
  }

  @NotNull
  public Dictionary getUserBuildSettings() {
    final PBXObject userExtension = getUserExtension();
    return userExtension == null ? EMPTY_DICTIONARY : userExtension.getDictionary("userBuildSettings", EMPTY_DICTIONARY);
  }
}
