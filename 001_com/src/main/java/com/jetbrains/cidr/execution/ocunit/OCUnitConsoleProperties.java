package com.jetbrains.cidr.execution.ocunit;

import com.intellij.execution.Executor;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The test console of an OCUnit run.
 */
public class OCUnitConsoleProperties extends SMTRunnerConsoleProperties {
  public OCUnitConsoleProperties(@NotNull OCUnitRunConfiguration configuration, @NotNull Executor executor) {
    super(configuration, "OCUnit", executor);
  }

  /**
   * OCUnit reports failures at paths like "/p/App/../Tests/./FooTests.m"; the link opens the file
   * at its plain path, "/p/Tests/FooTests.m".
   */
  @NotNull
  public static String normalizePath(@NotNull String path) {
    // Only "." and ".." are resolved, from the text alone; the file system is not consulted, so
    // symbolic links stay as they are.
    return new File(path).toPath().normalize().toString();
  }
}
