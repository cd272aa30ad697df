package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of a container value (an array, a pointer, a collection): its container's renderer
 * writes its expression from its index.
 */
public class OCElementValue extends OCPhysicalValue {
  @NotNull private final OCPhysicalValue myContainer;
  private final int myIndex;

  public OCElementValue(@NotNull OCDebugProcess process, @NotNull DebuggerBackendDriver driver, @Nullable XSourcePosition position,
                        @NotNull OCPhysicalValue container, @NotNull LLValue var, @NotNull String name) throws ExecutionException {
    // Index -1 marks an element known by name, not by place.
    this(process, driver, position, container, var, name, -1);
  }

  public OCElementValue(@NotNull OCDebugProcess process, @NotNull DebuggerBackendDriver driver, @Nullable XSourcePosition position,
                        @NotNull OCPhysicalValue container, @NotNull LLValue var, @NotNull String name, int index) throws ExecutionException {
    // An element belongs to its container's frame.
    super(process, driver, position, container.getFrame(), var, name);
    myContainer = container;
    myIndex = index;
  }

  @NotNull
  public OCPhysicalValue getContainer() {
    return myContainer;
  }

  /**
   * The place in the container, from 0; -1 for a named element (the first of a pair).
   */
  public int getIndex() {
    return myIndex;
  }

  @Override
  @NotNull
  public String getEvaluationExpression() {
    // The container's renderer knows how its elements are reached, for example by index for an
    // array.
    return myContainer.getRenderer().getChildEvaluationExpression(this);
  }

  @Override
  protected XSourcePosition doComputePosition(@NotNull XSourcePosition position) {
    // An element has no source position of its own.
    return null;
  }
}
