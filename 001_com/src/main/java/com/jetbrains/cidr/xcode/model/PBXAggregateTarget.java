package com.jetbrains.cidr.xcode.model;

/**
 * Target subclass registered for the PBXAggregateTarget isa: a target that only builds its dependencies.
 */
public class PBXAggregateTarget extends PBXTarget {
  public PBXAggregateTarget(PBXProjectFile xcodeFile) {
    // Adds nothing to PBXTarget; only the class differs, chosen by isa.
    super(xcodeFile);
  }
}
