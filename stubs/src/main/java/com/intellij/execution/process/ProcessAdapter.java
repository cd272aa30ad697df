// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public abstract class ProcessAdapter implements ProcessListener {
  public void startNotified(ProcessEvent event) {
  }

  public void processTerminated(ProcessEvent event) {
  }

  public void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
  }

  public void onTextAvailable(ProcessEvent event, Key outputType) {
  }
}
