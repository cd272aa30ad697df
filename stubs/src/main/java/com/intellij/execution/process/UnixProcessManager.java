// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.process;

import java.io.IOException;

public class UnixProcessManager {
  public static final int SIGKILL = 9;

  /**
   * Sends the signal with kill(1); the exit code of kill, or -1 when it cannot run.
   */
  public static int sendSignal(int pid, int signal) {
    try {
      return new ProcessBuilder("kill", "-" + macSignalName(signal), String.valueOf(pid)).start().waitFor();
    }
    catch (IOException e) {
      return -1;
    }
    catch (InterruptedException e) {
      return -1;
    }
  }

  /**
   * The code's callers number signals as macOS does; they are sent here by name, so they mean the
   * same on this host (macOS 17 stops, 19 continues a process).
   */
  private static String macSignalName(int signal) {
    switch (signal) {
      case 17: return "STOP";
      case 18: return "TSTP";
      case 19: return "CONT";
      default: return String.valueOf(signal);
    }
  }
}
