// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public class UnknownFileType implements FileType {
  public static final FileType INSTANCE = new UnknownFileType();

  public String getName() {
    return "UNKNOWN";
  }

  public String getDescription() {
    return "Unknown";
  }

  public String getDefaultExtension() {
    return "";
  }

  /**
   * No icon here, where the platform's type shows its unknown-file icon.
   */
  public Icon getIcon() {
    return null;
  }

  public boolean isBinary() {
    return true;
  }
}
