/*
 * Holds everything an app launch needs, in fields that cannot change after construction: an
 * optional build configuration, the command line, the debugger backend, and the makeActive and
 * waitFor flags. getProject finds the project through the build configuration, and returns null
 * when there is no configuration.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCAppRunParameters {
  @Nullable public final BuildConfiguration config;
  @NotNull public final GeneralCommandLine commandLine;
  @NotNull public final DebuggerBackend debuggerBackend;
  public final boolean makeActive;
  public final boolean waitFor;

  public OCAppRunParameters(@Nullable BuildConfiguration config,
                            @NotNull GeneralCommandLine cl,
                            @NotNull DebuggerBackend backend,
                            boolean makeActive,
                            boolean waitFor) {
    this.debuggerBackend = backend;
    this.config = config;
    this.commandLine = cl;
    this.makeActive = makeActive;
    this.waitFor = waitFor;
  }

  @Nullable
  public Project getProject() {
    // Reaches the project through the configuration's file.
    return config == null ? null : config.getConfiguration().getFile().getProject();
  }
}
