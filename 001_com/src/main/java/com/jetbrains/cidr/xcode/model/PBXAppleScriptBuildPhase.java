package com.jetbrains.cidr.xcode.model;

/**
 * AppleScript build phase; isa is set by the factory.
 */
public class PBXAppleScriptBuildPhase extends PBXBuildPhase {
  public PBXAppleScriptBuildPhase(PBXProjectFile xcodeFile) {
    // Each build phase class passes exactly one Type constant.
    super(xcodeFile, Type.APPLE_SCRIPT);
  }
}
