package com.jetbrains.cidr.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the build system a spec's "BasedOn" reference names.
 */
public interface AppleBuildSystemProvider {
  /**
   * Null when no build system is known under that reference.
   */
  @Nullable
  AppleBuildSystem findBuildSystemByRef(@NotNull String ref);
}
