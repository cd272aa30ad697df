// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A binary file type of a name, as the images the file type manager registers.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public class UserBinaryFileType implements FileType {
  private final String myName;
  private final String myDescription;

  public UserBinaryFileType(String name, String description) {
    myName = name;
    myDescription = description;
  }

  public String getName() {
    return myName;
  }

  public String getDescription() {
    return myDescription;
  }

  public String getDefaultExtension() {
    return "";
  }

  public Icon getIcon() {
    return null;
  }

  public boolean isBinary() {
    return true;
  }
}
