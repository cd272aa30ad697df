/*
 * A composite group kind that adds no behaviour of its own.
 */
package com.jetbrains.cidr.xcode.model;

public class PBXVariantGroup extends PBXCompositeGroup {
  public PBXVariantGroup(PBXProjectFile file) {
    super(file);
  }
}
