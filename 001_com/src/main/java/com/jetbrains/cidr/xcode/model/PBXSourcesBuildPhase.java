package com.jetbrains.cidr.xcode.model;

/**
 * Sources build phase; isa is set by the factory.
 */
public class PBXSourcesBuildPhase extends PBXBuildPhase {
  public PBXSourcesBuildPhase(PBXProjectFile xcodeFile) {
    // Each build phase class passes exactly one Type constant.
    super(xcodeFile, Type.SOURCES);
  }
}
