package com.jetbrains.objc;

/**
 * A Core Data model package; it is edited in Xcode.
 */
public class XCDataModelFileType extends OCNativeFileType {
  public static final XCDataModelFileType INSTANCE = new XCDataModelFileType();

  private XCDataModelFileType() {
    // The name is the type's identifier, and the extension has no dot.
    super("XCDATAMODEL", "Xcode data models", "xcdatamodel");
  }
}
