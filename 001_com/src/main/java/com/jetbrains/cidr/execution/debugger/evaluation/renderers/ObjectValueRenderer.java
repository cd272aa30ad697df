/*
 * Displays an Objective-C object by evaluating its description message in the debuggee and reading
 * back the resulting C string.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.NotNull;

public class ObjectValueRenderer extends ValueRenderer {
  public ObjectValueRenderer(@NotNull OCPhysicalValue value) {
    super(value);
  }

  @Override
  @NotNull
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    try {
      // The pointer is sent description, converted with UTF8String and cast to char *, so the
      // backend yields readable text.
      return driver.evaluate(
        getThreadId(), getFrameNumber(),
        "(char *)[[" + myValue.getVar().getPointer() + " description] UTF8String]").getReadableValue();
    } catch (DBCannotEvaluateException e) {
      // Evaluation failures are logged at debug level, and the base class's generic rendering is
      // used instead.
      OCDebuggerLog.LOG.debug(e);
      return super.doComputeValue(driver);
    }
  }
}
