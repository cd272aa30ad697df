package com.jetbrains.cidr.xcode.model;

/**
 * Rez build phase; isa is set by the factory.
 */
public class PBXRezBuildPhase extends PBXBuildPhase {
  public PBXRezBuildPhase(PBXProjectFile xcodeFile) {
    // Each build phase class passes exactly one Type constant.
    super(xcodeFile, Type.REZ);
  }
}
