package com.jetbrains.cidr.xcode.model;

/**
 * A reference to one file (or file wrapper such as a framework or a linked project).
 */
public class PBXFileReference extends PBXReference {
  public PBXFileReference(PBXProjectFile file) {
    // Adds nothing to PBXReference; the class alone marks a single file.
    super(file);
  }
}
