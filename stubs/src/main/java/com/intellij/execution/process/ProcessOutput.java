// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuffer myStdout = new StringBuffer();
  private final StringBuffer myStderr = new StringBuffer();
  private boolean myTimeout;

  public void appendStdout(String text) {
    myStdout.append(text);
  }

  public void appendStderr(String text) {
    myStderr.append(text);
  }

  public String getStdout() {
    return myStdout.toString();
  }

  public String getStderr() {
    return myStderr.toString();
  }

  /**
   * The exit code is dropped; the platform's ProcessOutput keeps it.
   */
  public void setExitCode(int exitCode) {
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  public void setTimeout() {
    myTimeout = true;
  }
}
