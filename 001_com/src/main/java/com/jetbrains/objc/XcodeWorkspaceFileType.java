package com.jetbrains.objc;

/**
 * An Xcode workspace bundle: the folder holding contents.xcworkspacedata.
 */
public class XcodeWorkspaceFileType extends OCNativeFileType {
  public static final XcodeWorkspaceFileType INSTANCE = new XcodeWorkspaceFileType();

  private XcodeWorkspaceFileType() {
    // The name is the type's identifier, and the extension has no dot.
    super("XCODE_WORKSPACE", "Xcode workspaces", "xcworkspace");
  }
}
