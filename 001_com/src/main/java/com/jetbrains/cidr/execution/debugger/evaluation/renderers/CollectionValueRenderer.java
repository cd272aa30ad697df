/*
 * Serves as a base for container renderers whose value text is a count display string built from
 * computeChildrenCount. A child's evaluation expression comes from the caster applied to that
 * child's backend variable.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.NotNull;

public class CollectionValueRenderer extends ContainerValueRenderer {
  /**
   * Decides, per child variable, whether that child's expression needs a cast before the debugger
   * can re-evaluate it.
   */
  protected ValueCaster myCaster;

  public CollectionValueRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue);
    myCaster = caster;
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    return getCountDisplayString(computeChildrenCount(driver));
  }

  @Override
  @NotNull
  public String getChildEvaluationExpression(@NotNull OCPhysicalValue child) {
    return myCaster.castIfNeeded(child.getVar());
  }
}
