// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public class NativeFileType {
  public static boolean openAssociatedApplication(VirtualFile file) {
    try {
      java.awt.Desktop.getDesktop().open(new java.io.File(file.getPath()));
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }
}
