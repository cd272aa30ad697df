package com.jetbrains.cidr.execution.debugger.backend;

import com.jetbrains.cidr.Xcode;

import org.jetbrains.annotations.NotNull;

/**
 * The debuggers a run can be debugged with. LLDB ships with Xcode 4.3 and later; with an older
 * Xcode a choice of LLDB falls back to GDB.
 */
public enum DebuggerBackend {
  GDB("GDB"),
  LLDB("LLDB");

  @NotNull private final String myName;

  DebuggerBackend(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public static DebuggerBackend getDefault() {
    return GDB;
  }

  public static boolean canSelectLLDB() {
    return Xcode.getVersion().isOrGreaterThan(4, 3);
  }

  /**
   * This backend, or GDB when this is LLDB and LLDB is not there.
   */
  @NotNull
  public DebuggerBackend getAvailable() {
    return this == LLDB && !canSelectLLDB() ? GDB : this;
  }
}
