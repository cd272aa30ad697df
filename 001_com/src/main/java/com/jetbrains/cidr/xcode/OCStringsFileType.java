/*
 * Declares the file type for the strings language, handing the language and the labels "Strings",
 * "Strings files" and "strings" to XcodeFileType; INSTANCE is a shared instance.
 */
package com.jetbrains.cidr.xcode;

import com.jetbrains.objc.XcodeFileType;

public class OCStringsFileType extends XcodeFileType {
  public static final OCStringsFileType INSTANCE = new OCStringsFileType();

  public OCStringsFileType() {
    super(
      OCStringsLanguage.getInstance(),
      "Strings",
      "Strings files",
      "strings"
    );
  }
}
