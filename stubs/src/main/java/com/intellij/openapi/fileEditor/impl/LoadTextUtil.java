// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

public class LoadTextUtil {
  public static CharSequence loadText(VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (java.io.IOException e) {
      return "";
    }
  }

  /**
   * Nothing is recorded here; the platform stores this flag on the file.
   */
  public static void setCharsetWasDetectedFromBytes(VirtualFile file, boolean detected) {
  }
}
