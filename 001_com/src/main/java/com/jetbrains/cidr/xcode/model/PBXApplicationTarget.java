package com.jetbrains.cidr.xcode.model;

/**
 * Target subclass registered for the PBXApplicationTarget isa: the old-style application target.
 */
public class PBXApplicationTarget extends PBXTarget {
  public PBXApplicationTarget(PBXProjectFile xcodeFile) {
    // Adds nothing to PBXTarget; only the class differs, chosen by isa.
    super(xcodeFile);
  }
}
