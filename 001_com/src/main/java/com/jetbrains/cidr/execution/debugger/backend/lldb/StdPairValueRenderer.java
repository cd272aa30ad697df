/*
 * Renders a std::pair value as an empty summary with exactly two children, named first and second.
 * Each child is fetched by asking the driver to evaluate a member access on the parent's
 * evaluation expression, in the same thread and frame. Any evaluation failure is rethrown as
 * DBCannotCollectVariablesException.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

class StdPairValueRenderer extends ValueRenderer {

  public StdPairValueRenderer(OCPhysicalValue value) {
    super(value);
  }

  @Override
  protected int doComputeChildrenCount(@NotNull DebuggerBackendDriver driverQueue) throws ExecutionException {
    // Fixed at 2 to match the two children added in doComputeChildren; change both together.
    return 2;
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    // The pair shows no text of its own, so its contents appear only through the children.
    return "";
  }

  @Override
  protected void doComputeChildren(@NotNull DebuggerBackendDriver driver, XCompositeNode node) throws ExecutionException, DBCannotCollectVariablesException {
    try {
      // Parentheses keep the member access on the whole expression. For example, *p becomes
      // (*p).first rather than *p.first, which would parse as *(p.first).
      final LLValue fst =
        driver.evaluate(getThreadId(), getFrameNumber(), "(" + myValue.getEvaluationExpression() + ").first");
      final LLValue snd =
        driver.evaluate(getThreadId(), getFrameNumber(), "(" + myValue.getEvaluationExpression() + ").second");
      // Both members are evaluated before anything is added, so a failure on second leaves the
      // node without either child.
      OCValue.addAllTo(Arrays.asList(
                         new OCElementValue(
                           myValue.getProcess(),
                           driver,
                           myValue.getSourcePosition(),
                           myValue,
                           fst,
                           "first"
                         ),
                         new OCElementValue(
                           myValue.getProcess(),
                           driver,
                           myValue.getSourcePosition(),
                           myValue,
                           snd,
                           "second"
                         )),
                       node
      );
    }
    catch (DBCannotEvaluateException e) {
      // Rewraps the evaluation error as the exception type that the doComputeChildren signature
      // declares.
      throw new DBCannotCollectVariablesException(e);
    }
  }
}
