/*
 * Describes the base, per-user and shared data directories of an Xcode container. Helper derives
 * the last two from the container directory by building paths only, without checking whether they
 * exist.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface XCContainer {
  
  @NotNull
  File getContainerBaseDir();

  @NotNull
  File getUserDataDir();

  @NotNull
  File getSharedDataDir();

  class Helper {

    @NotNull
    public static File getUserDataDir(@NotNull VirtualFile containerDir) {
      // For user name U this gives <container>/xcuserdata/U.xcuserdatad, taken from the current
      // system user.
      File file = new File(containerDir.getPath(), "xcuserdata/" + SystemProperties.getUserName() + ".xcuserdatad");
      if (file != null) {
        return file;
      }

      throw new IllegalStateException();
    }

    @NotNull
    public static File getSharedDataDir(@NotNull VirtualFile containerDir) {
      File file = new File(containerDir.getPath(), "xcshareddata");
      if (file != null) {
        return file;
      }

      throw new IllegalStateException();
    }
  }
}
