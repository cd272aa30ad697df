package com.jetbrains.objc;

/**
 * An Xcode project bundle: the folder holding project.pbxproj.
 */
public class XcodeProjFileType extends OCNativeFileType {
  public static final XcodeProjFileType INSTANCE = new XcodeProjFileType();

  private XcodeProjFileType() {
    // The name is the type's identifier, and the extension has no dot.
    super("XCODE_PROJECT", "Xcode projects", "xcodeproj");
  }
}
