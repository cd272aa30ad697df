package com.jetbrains.objc.psi;

import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.Nullable;

/**
 * A designator of a designated initializer: ".x" in "{ .x = 1 }", or ".origin.x", "[2]".
 */
public interface OCQualifiedDesignator extends OCElement {
  /**
   * The type whose field (or element) the designator names: the initialized struct for ".origin",
   * the type of the field "origin" for the ".x" of ".origin.x"; null where it is not known.
   */
  @Nullable
  OCType getParentType();
}
