// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Collects the output of a process it runs to its end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import java.nio.charset.Charset;

public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessHandler(Process process) {
    this(process, Charset.defaultCharset());
  }

  public CapturingProcessHandler(Process process, Charset charset) {
    super(process, null, charset);
    addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
        else if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        myOutput.setExitCode(event.getExitCode());
      }
    });
  }

  /**
   * Runs the process to its end, or until the timeout, when it is killed and the output says so.
   */
  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    startNotify();
    if (!waitFor(timeoutInMilliseconds)) {
      myOutput.setTimeout();
      destroyProcess();
    }
    return myOutput;
  }
}
