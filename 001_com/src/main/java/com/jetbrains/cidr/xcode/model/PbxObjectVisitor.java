package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the objects of a project file; each visit returns false to stop the walk. The typed
 * visits fall back to {@link #visitObject}.
 */
public class PbxObjectVisitor {
  /**
   * The default keeps the walk going, so a subclass overrides only the visits it needs.
   */
  public boolean visitObject(@NotNull PBXObject object) {
    return true;
  }

  public boolean visitTarget(@NotNull PBXTarget target) {
    return visitObject(target);
  }

  public boolean visitGroup(@NotNull PBXGroup group) {
    return visitObject(group);
  }

  public boolean visitBuildFile(@NotNull PBXBuildFile buildFile) {
    return visitObject(buildFile);
  }
}
