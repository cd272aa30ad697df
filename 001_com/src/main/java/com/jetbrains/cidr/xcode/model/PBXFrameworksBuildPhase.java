package com.jetbrains.cidr.xcode.model;

/**
 * Frameworks build phase; isa is set by the factory.
 */
public class PBXFrameworksBuildPhase extends PBXBuildPhase {
  public PBXFrameworksBuildPhase(PBXProjectFile xcodeFile) {
    // Each build phase class passes exactly one Type constant.
    super(xcodeFile, Type.FRAMEWORKS);
  }
}
