/*
 * A group type that adds nothing to PBXCompositeGroup beyond its type.
 */
package com.jetbrains.cidr.xcode.model;

public class XCVersionGroup extends PBXCompositeGroup {

  public XCVersionGroup(PBXProjectFile file) {
    super(file);
  }
}
