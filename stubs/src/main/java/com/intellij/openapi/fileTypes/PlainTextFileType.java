// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class PlainTextFileType implements FileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  public String getName() {
    return "PLAIN_TEXT";
  }

  public String getDescription() {
    return "Plain text";
  }

  public String getDefaultExtension() {
    return "txt";
  }

  public Icon getIcon() {
    return IconLoader.getIcon("/fileTypes/text.png");
  }

  public boolean isBinary() {
    return false;
  }
}
