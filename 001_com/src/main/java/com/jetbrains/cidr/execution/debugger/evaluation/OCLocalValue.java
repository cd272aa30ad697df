/*
 * Wraps an argument or local of a frame as an OCPhysicalValue built without an expression, and
 * returns the position it receives unchanged.
 */
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.OCStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An argument or local variable of a stack frame.
 */
public class OCLocalValue extends OCPhysicalValue {
  public OCLocalValue(@NotNull OCDebugProcess process, @NotNull DebuggerBackendDriver driver, @Nullable XSourcePosition position,
                      @NotNull OCStackFrame frame, @NotNull LLValue var) throws ExecutionException {
    // Unlike OCEvaluatedValue, no expression string is passed, so the five-argument superclass
    // constructor is used.
    super(process, driver, position, frame, var);
  }

  /**
   * A local is shown where its frame stands.
   */
  @Override
  protected XSourcePosition doComputePosition(@NotNull XSourcePosition position) {
    // The position is returned as given, with no lookup or adjustment.
    return position;
  }
}
