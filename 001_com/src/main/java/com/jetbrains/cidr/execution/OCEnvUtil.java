package com.jetbrains.cidr.execution;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Environment variables a built product is started with.
 */
public class OCEnvUtil {
  private OCEnvUtil() {
  }

  /**
   * Lets the product find the frameworks and libraries built next to it.
   */
  public static void appendStandardVars(@NotNull Map<String, String> env, @Nullable String builtProductsPath) {
    // Without a products path the environment is left as it was.
    if (builtProductsPath == null) return;
    appendSearchPath(env, "DYLD_FRAMEWORK_PATH", builtProductsPath);
    appendSearchPath(env, "DYLD_LIBRARY_PATH", builtProductsPath);
  }

  /**
   * Adds the path to the end of a colon-separated search path variable, once.
   */
  public static void appendSearchPath(@NotNull Map<String, String> env, @NotNull String name, @NotNull String path) {
    String value = env.get(name);
    // An empty value is replaced rather than extended, so no leading separator appears.
    if (value == null || value.isEmpty()) {
      env.put(name, path);
    }
    else if (!(File.pathSeparator + value + File.pathSeparator).contains(File.pathSeparator + path + File.pathSeparator)) {
      env.put(name, value + File.pathSeparator + path);
    }
  }
}
