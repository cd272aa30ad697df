/*
 * Opens a xib file in an external editor: when the Xcode version check is(3) passes, it launches
 * the Interface Builder app found under the Xcode tree through /usr/bin/open, and otherwise it
 * hands the file to Xcode with its project opened.
 */
package com.jetbrains.cidr.interfaceBuilder;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.Xcode;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IBUtils {
  public static boolean openFileInIB(@NotNull Project project, @Nullable VirtualFile xibFile) {
    if (xibFile == null) return false;
    if (Xcode.getVersion().is(3)) {
      File ibApp = Xcode.getSubFile("/Applications/Interface Builder.app");
      if (ibApp.exists()) {
        try {
          GeneralCommandLine cl = new GeneralCommandLine();
          cl.setExePath("/usr/bin/open");
          cl.addParameters("-a",
                           ibApp.getAbsolutePath(),
                           xibFile.getPath());
          // The process is only started and not waited for, so true means the launch began, not
          // that the file finished opening.
          cl.createProcess();
          return true;
        }
        catch (ExecutionException e) {
          OCLog.LOG.warn(e);
        }
      }
      else {
        OCLog.LOG.warn("Couldn't open IB app. file " + ibApp.getAbsolutePath() + " doesn't exist");
      }
      return false;
    }
    else {
      return Xcode.openFileInXcodeWithProjectOpened(project, xibFile);
    }
  }
}
