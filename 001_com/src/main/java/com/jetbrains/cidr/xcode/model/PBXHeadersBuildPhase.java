package com.jetbrains.cidr.xcode.model;

/**
 * Headers build phase; isa is set by the factory.
 */
public class PBXHeadersBuildPhase extends PBXBuildPhase {
  public PBXHeadersBuildPhase(PBXProjectFile xcodeFile) {
    // Each build phase class passes exactly one Type constant.
    super(xcodeFile, Type.HEADERS);
  }
}
