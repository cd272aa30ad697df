package com.jetbrains.cidr.xcode.model;

/**
 * Resources build phase; isa is set by the factory.
 */
public class PBXResourcesBuildPhase extends PBXBuildPhase {
  public PBXResourcesBuildPhase(PBXProjectFile xcodeFile) {
    // Each build phase class passes exactly one Type constant.
    super(xcodeFile, Type.RESOURCES);
  }
}
