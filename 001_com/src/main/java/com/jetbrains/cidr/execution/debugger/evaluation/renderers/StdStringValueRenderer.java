/*
 * Renders a string value by finding a descendant named "_M_p" under the value's variable and
 * showing that child's readable value as the string's text. When the child can't be found, is
 * false, or has no readable value, the inherited ValueRenderer computation is used instead.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.NotNull;

public class StdStringValueRenderer extends ValueRenderer {

  public StdStringValueRenderer(@NotNull OCPhysicalValue value) {
    super(value);
  }

  @Override
  @NotNull
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    LLValue pointer = null;
    try {
      // A DBCannotCollectVariablesException is only logged at debug level, which leaves pointer
      // null so the default rendering path runs.
      pointer = findChildRecursively(myValue.getVar(), "_M_p", driver);
    }
    catch (DBCannotCollectVariablesException e) {
      OCDebuggerLog.LOG.debug(e);
    }
    // A null or false pointer goes to the default rendering; a set pointer with no readable value
    // also falls back to the default rendering.
    if (pointer != null && pointer.isTrue()) {
      String rv = pointer.getReadableValue();
      if (rv != null) return rv;
      rv = super.doComputeValue(driver);
      if (rv != null) return rv;
    }
    else {
      String rv = super.doComputeValue(driver);
      if (rv != null) return rv;
    }
    // Reached only when the inherited computation also returns null, because this method must
    // return a non-null string.
    throw new IllegalStateException();
  }
}
