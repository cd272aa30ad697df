package com.jetbrains.cidr.execution.ipcUtils;

import com.sun.jna.Function;
import com.sun.jna.Pointer;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A native library loaded into the process with dlopen, so that its classes and symbols become
 * visible to the runtime.
 */
public class POSIXLibHandle {
  /**
   * All symbols are resolved at load time, so a missing one fails dlopen here, not at first use.
   */
  private static final int RTLD_NOW = 2;
  /**
   * Makes the library's symbols available to libraries loaded after it.
   */
  private static final int RTLD_GLOBAL = 8;

  @NotNull private final File myFile;
  @Nullable private Pointer myHandle;

  public POSIXLibHandle(@NotNull File file) {
    myFile = file;
  }

  /**
   * False when the library cannot be loaded; dlerror tells why.
   */
  public boolean load() {
    // Loads at most once; after success, later calls only report the handle, and after a failure
    // the next call tries again.
    if (myHandle == null) {
      myHandle = (Pointer)Function.getFunction("c", "dlopen").invoke(Pointer.class, new Object[]{myFile.getPath(), RTLD_NOW | RTLD_GLOBAL});
    }
    return myHandle != null;
  }

  /**
   * The reason the last dlopen failed, or null.
   */
  @Nullable
  public static String dlerror() {
    return (String)Function.getFunction("c", "dlerror").invoke(String.class, new Object[0]);
  }
}
