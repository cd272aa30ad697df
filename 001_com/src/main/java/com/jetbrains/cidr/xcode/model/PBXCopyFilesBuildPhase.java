/*
 * Build phase fixed to the COPY_FILES type; because it is a subclass, the base constructor leaves
 * its "isa" unset.
 */
package com.jetbrains.cidr.xcode.model;

public class PBXCopyFilesBuildPhase extends PBXBuildPhase {
  public PBXCopyFilesBuildPhase(PBXProjectFile xcodeFile) {
    super(xcodeFile, Type.COPY_FILES);
  }
}
