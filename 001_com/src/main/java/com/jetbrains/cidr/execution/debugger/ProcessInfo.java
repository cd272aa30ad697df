/*
 * Pairs a process command with its pid. toString gives the full command, and getProcessName keeps
 * only the last path part, so "/usr/bin/app" becomes "app".
 */
package com.jetbrains.cidr.execution.debugger;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ProcessInfo {
  private final String command;
  private final int pid;

  public ProcessInfo(@NotNull String command, int pid) {
    this.command = command;
    this.pid = pid;
  }

  @NotNull
  public String getCommand() {
    return command;
  }

  public int getPid() {
    return pid;
  }

  @Override
  public String toString() {
    return command;
  }

  @NotNull
  public String getProcessName() {
    String s = new File(command).getName();
    return s;
  }
}
