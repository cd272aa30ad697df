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

  public static int getProcessPid(Process process) {
    return (int)process.pid();
  }

  /**
   * The ps command listing every process as "parent-pid pid command line", with or without the
   * user's processes only.
   */
  public static String[] getPSCmd(boolean commandLineOnly, boolean isShortenCommand) {
    // Both flags are ignored; the platform builds the ps columns from them.
    return new String[]{"ps", "-e", "-o", "ppid=", "-o", "pid=", "-o", "args="};
  }

  /**
   * Runs ps and hands each line of its output to the processor until it returns true.
   */
  public static void processPSOutput(String[] cmd, com.intellij.util.Processor<String> processor) {
    try {
      Process process = new ProcessBuilder(cmd).start();
      try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()))) {
        String line;
        while ((line = reader.readLine()) != null) {
          if (processor.process(line)) break;
        }
      }
      process.waitFor();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    catch (InterruptedException ignored) {
    }
  }
}
