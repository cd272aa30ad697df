/*
 * Declares Objective-C header and implementation files as an Xcode file type. The id and display
 * name are read from OCLanguage, and two .icns resource paths go to XcodeFileType in this order.
 */
package com.jetbrains.objc;

import com.jetbrains.cidr.Xcode;
import com.jetbrains.objc.lang.OCLanguage;

import java.util.Arrays;

public class OCFileType extends XcodeFileType {
  /**
   * The constructor is private, so this field holds the only instance.
   */
  public static final OCFileType INSTANCE = new OCFileType();

  private OCFileType() {
    super(OCLanguage.getInstance(),
          OCLanguage.getInstance().getID(),
          OCLanguage.getInstance().getDisplayName() + " (h and m files)",
          "m",
          Arrays.asList(Xcode.getApplicationContentsSubFilePath("Resources/objective-c-source_Icon.icns"),
                        Xcode.getApplicationContentsSubFilePath("Resources/mfile.icns")));
  }
}
