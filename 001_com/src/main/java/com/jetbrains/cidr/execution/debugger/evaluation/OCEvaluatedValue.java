/*
 * Wraps a debugger value obtained by evaluating an expression in a stack frame. It hands the
 * process, driver, position, frame, backend value and expression to OCPhysicalValue, and returns
 * the position it receives unchanged.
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
 * The value of an expression the user evaluated in a frame, named by the expression.
 */
public class OCEvaluatedValue extends OCPhysicalValue {
  public OCEvaluatedValue(@NotNull OCDebugProcess process, @NotNull DebuggerBackendDriver driver, @Nullable XSourcePosition position,
                          @NotNull OCStackFrame frame, @NotNull LLValue var, @NotNull String expression) throws ExecutionException {
    // The expression is passed on as the last argument; OCLocalValue uses the superclass
    // constructor that takes no expression.
    super(process, driver, position, frame, var, expression);
  }

  /**
   * No adjustment is made, so the value is placed at the position it was built with.
   */
  @Override
  protected XSourcePosition doComputePosition(@NotNull XSourcePosition position) {
    return position;
  }
}
