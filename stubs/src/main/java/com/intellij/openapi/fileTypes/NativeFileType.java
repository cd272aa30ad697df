// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.vfs.VirtualFile;

public class NativeFileType {
  /** Opens the file with the application the system associates with it, through the system's open tool. */
  public static boolean openAssociatedApplication(VirtualFile file) {
    try {
      return new ProcessBuilder(ExecUtil.getOpenCommandPath(), file.getPath()).inheritIO().start().waitFor() == 0;
    }
    catch (Exception e) {
      return false;
    }
  }
}
