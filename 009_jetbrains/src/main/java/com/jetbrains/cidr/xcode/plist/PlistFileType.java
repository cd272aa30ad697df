/*
 * Declares property list files as an Xcode file type tied to PlistBaseLanguage. The type's name
 * strings and one path to a bundled .icns resource are passed to XcodeFileType.
 */
package com.jetbrains.cidr.xcode.plist;

import com.intellij.openapi.fileTypes.FileType;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.objc.XcodeFileType;
import com.jetbrains.objc.lang.PlistBaseLanguage;

import java.util.Arrays;

public class PlistFileType extends XcodeFileType {
  public static final FileType INSTANCE = new PlistFileType();

  public PlistFileType() {
    super(PlistBaseLanguage.getInstance(),
          "plist",
          "Property List files",
          "plist",
          Arrays.asList(Xcode.getApplicationContentsSubFilePath("Resources/property-list_Icon.icns"))
    );
  }
}
