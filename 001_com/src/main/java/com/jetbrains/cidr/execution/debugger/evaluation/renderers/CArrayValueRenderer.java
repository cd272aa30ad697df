/*
 * Renders a C array whose element count is fixed when the renderer is built. Its value text is
 * either the backend's readable value or empty, depending on a constructor flag. Children are
 * fetched from the backend in index ranges, one batch per expansion. Each child is addressed by
 * subscripting the parenthesised parent expression.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CArrayValueRenderer extends ContainerValueRenderer {
  private final int mySize;
  private final boolean myPrintDisplayString;
  private List<LLValue> myChildren = new ArrayList<LLValue>();

  public CArrayValueRenderer(OCPhysicalValue cidrPhysicalValue, int size, boolean printDisplayString) {
    super(cidrPhysicalValue);

    mySize = size;
    myPrintDisplayString = printDisplayString;
  }

  @Override
  @NotNull
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) {
    // When display is off, the array node shows an empty value string, and only its children carry
    // data.
    return myPrintDisplayString ? myValue.getVar().getReadableValue() : "";
  }

  @Override
  protected int computeChildrenCount(@NotNull DebuggerBackendDriver driver) {
    return mySize;
  }

  @Override
  @NotNull
  public String getChildEvaluationExpression(@NotNull OCPhysicalValue child) {
    // Children must be element values, or the cast throws. For example, parent "*p" with index 3
    // gives "(*p)[3]"; the parentheses keep the subscript applied to the whole parent expression.
    return "(" + myValue.getEvaluationExpression() + ")[" + ((OCElementValue)child).getIndex() + "]";
  }

  @Override
  protected void doComputeChildren(@NotNull DebuggerBackendDriver driver, @NotNull XCompositeNode container)
    throws ExecutionException, DBCannotCollectVariablesException
  {
    // Asks the backend for at most one batch of children, starting at the current index.
    List<LLValue> toAdd = driver.getVariableChildrenRange(myValue.getVar(), getCurrentIndex(), getBatchSize());
    addElementsTo(driver, toAdd, container);

    // For example, size 250 with the current index at 100 gives 150, which is reported so the tree
    // offers to load more; zero or less reports nothing.
    int remaining = mySize - getCurrentIndex();
    if (remaining > 0) {
      container.tooManyChildren(remaining);
    }
  }
}
