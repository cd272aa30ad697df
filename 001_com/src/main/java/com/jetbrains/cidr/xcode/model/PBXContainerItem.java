package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/**
 * An object shown in the project's tree: a file or group reference, or a target.
 */
public abstract class PBXContainerItem extends PBXObject {
  public PBXContainerItem(@NotNull PBXProjectFile file) {
    super(file);
  }

  /**
   * Each subclass decides the text shown for it in the tree.
   */
  public abstract String getDisplayName();
}
