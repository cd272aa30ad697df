/*
 * Renders a Core Foundation object by evaluating CFCopyDescription on its pointer in the debuggee
 * and reading the description back as a UTF-8 C string. If the pointer is not valid or the
 * evaluation fails, it falls back to the base renderer's text.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.NotNull;

public class CFTypeValueRenderer extends ValueRenderer {

  public CFTypeValueRenderer(OCPhysicalValue value) {
    super(value);
  }

  @Override
  @NotNull
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    if (myValue.getVar().isValidPointer()) {
      try {
        // The pointer text is spliced into the expression, and the expression is evaluated in this
        // value's thread and frame.
        final String eval ="(char *)[((CFStringRef)CFCopyDescription(" + myValue.getVar().getPointer() + ")) UTF8String]";
        LLValue result = driver.evaluate(getThreadId(), getFrameNumber(), eval);
        return result.getReadableValue();
      } catch (DBCannotEvaluateException e) {
        // An evaluation failure is only logged at debug level, and control falls through to the
        // base rendering.
        OCDebuggerLog.LOG.debug(e);
      }
    }

    String presentation = super.doComputeValue(driver);
    //noinspection ConstantConditions
    return presentation;
  }
}
