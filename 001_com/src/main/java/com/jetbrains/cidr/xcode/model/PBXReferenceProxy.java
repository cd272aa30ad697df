package com.jetbrains.cidr.xcode.model;

/**
 * Stands for a product of a linked project in this project's tree; "remoteRef" holds the
 * {@link PBXContainerItemProxy} that names it.
 */
public class PBXReferenceProxy extends PBXReference {
  public PBXReferenceProxy(PBXProjectFile file) {
    // Adds nothing to PBXReference; the target is reached through remoteRef.
    super(file);
  }
}
