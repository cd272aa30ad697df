// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Runs a java.lang.Process: output read on threads, the end reported when it exits.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class OSProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;
  private final Charset myCharset;

  public OSProcessHandler(Process process, String commandLine) {
    this(process, commandLine, Charset.defaultCharset());
  }

  public OSProcessHandler(Process process, String commandLine, Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset == null ? Charset.defaultCharset() : charset;
  }

  /**
   * Reads stdout and stderr on their own threads and reports the end once both are read.
   */
  @Override
  public void startNotify() {
    super.startNotify();
    final Thread out = read(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    final Thread err = read(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread("wait for " + myCommandLine) {
      @Override
      public void run() {
        try {
          int exitCode = myProcess.waitFor();
          out.join();
          err.join();
          notifyProcessTerminated(exitCode);
        }
        catch (InterruptedException ignored) {
        }
      }
    };
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread read(final InputStream stream, final Key type) {
    Thread result = new Thread("read " + type + " of " + myCommandLine) {
      @Override
      public void run() {
        char[] buffer = new char[8192];
        try (Reader reader = new InputStreamReader(stream, myCharset)) {
          int n;
          while ((n = reader.read(buffer)) > 0) {
            notifyTextAvailable(new String(buffer, 0, n), type);
          }
        }
        catch (IOException ignored) {
        }
      }
    };
    result.setDaemon(true);
    result.start();
    return result;
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessDetached();
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  public Process getProcess() {
    return myProcess;
  }
}
