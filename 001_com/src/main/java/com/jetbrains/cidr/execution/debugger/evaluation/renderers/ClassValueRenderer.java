/*
 * Renders an Objective-C class by calling class_getName on the value's pointer in the debuggee and
 * showing the returned name. If that evaluation fails, it logs at debug level and uses the base
 * renderer's text.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.NotNull;

public class ClassValueRenderer extends ValueRenderer {
  public ClassValueRenderer(OCPhysicalValue value) {
    super(value);
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    try {
      // The pointer is cast to id to fit class_getName's parameter, and the result is cast to char
      // * so the backend reads it back as a C string.
      String classEval = "(char *)class_getName((id)" + myValue.getVar().getPointer() + ")";
      return driver.evaluate(getThreadId(), getFrameNumber(), classEval).getReadableValue();
    } catch (DBCannotEvaluateException e) {
      OCDebuggerLog.LOG.debug(e);
    }

    String presentation = super.doComputeValue(driver);
    //noinspection ConstantConditions
    return presentation;
  }
}
