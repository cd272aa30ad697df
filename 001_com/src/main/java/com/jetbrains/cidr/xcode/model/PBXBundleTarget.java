/*
 * Target subclass with no behavior of its own; PBXFactory maps objects of this kind to it by class
 * name.
 */
package com.jetbrains.cidr.xcode.model;

public class PBXBundleTarget extends PBXTarget {
  public PBXBundleTarget(PBXProjectFile xcodeFile) {
    super(xcodeFile);
  }
}
