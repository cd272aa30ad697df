package com.jetbrains.cidr.xcode.model;

/**
 * Target subclass registered for the PBXLegacyTarget isa: a target that runs an external build tool.
 */
public class PBXLegacyTarget extends PBXTarget {
  public PBXLegacyTarget(PBXProjectFile xcodeFile) {
    // Adds nothing to PBXTarget; only the class differs, chosen by isa.
    super(xcodeFile);
  }
}
