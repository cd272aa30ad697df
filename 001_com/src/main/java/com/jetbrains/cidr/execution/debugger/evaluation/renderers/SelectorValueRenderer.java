/*
 * Shows an Objective-C selector as its name by calling sel_getName in the debuggee and cleaning up
 * the returned string.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.NotNull;

public class SelectorValueRenderer extends ValueRenderer {
  public SelectorValueRenderer(OCPhysicalValue value) {
    super(value);
  }

  @Override
  @NotNull
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    try {
      // The reference expression is passed to sel_getName and the result cast to char *, so the
      // backend returns a quoted C string.
      final String toEval = "(char *)sel_getName(" + (myValue.getReferenceExpression()) + ")";
      final String result = driver.evaluate(getThreadId(), getFrameNumber(), toEval).getReadableValue();
      // Quotes are removed and escape sequences decoded, so a quoted result such as "init" becomes
      // init.
      return StringUtil.unescapeStringCharacters(StringUtil.unquoteString(result));
    }
    catch (DBCannotEvaluateException e) {
      // On failure, the error is logged at debug level and the base rendering is used.
      OCDebuggerLog.LOG.debug(e);
      return super.doComputeValue(driver);
    }
  }
}
