/*
 * Renders a raw pointer as a container whose first child is the pointee, followed by the elements
 * after it in memory as more are requested. The child count is one, or none for void *.
 * doComputeChildren fetches elements in batches through the driver's arraySlice. Each child's
 * expression is either a dereference of the pointer or an index into it.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.util.Function;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PointerValueRenderer extends ContainerValueRenderer {


  public PointerValueRenderer(OCPhysicalValue cidrPhysicalValue) {
    super(cidrPhysicalValue);
  }

  @Override
  protected int doComputeChildrenCount(@NotNull final DebuggerBackendDriver driver) {
    // A void * cannot be dereferenced, so it gets no children; any other pointer type reports one
    // child.
    if ("void *".equals(myValue.getVar().getBestType())) {
      return 0;
    }
    return 1;
  }

  @Override
  @NotNull
  public String getChildEvaluationExpression(@NotNull OCPhysicalValue child) {
    // Children are cast to element values. For an expression p, index 0 gives *(p) and index 3
    // gives (p)[3].
    final int index = ((OCElementValue)child).getIndex();
    final String s = index == 0 ?
                      "*(" + myValue.getEvaluationExpression() + ")" :
                      evaluationExpressionForChildAtIndex(index);
    return s;
  }

  @Override
  protected void doComputeChildren(@NotNull final DebuggerBackendDriver driver,
                                           @NotNull final XCompositeNode container)
    throws ExecutionException, DBCannotEvaluateException, DBCannotCollectVariablesException {
    // The first request fetches only the pointee, and at index 1 one element is taken off the
    // batch. With a batch size of 100, the second request covers indices 1 to 99. If the index
    // advances by what was fetched, later batches then start at multiples of 100.
    final int batchSize = getCurrentIndex() == 0 ? 1 : (getCurrentIndex() == 1 ? getBatchSize() - 1 : getBatchSize());

    final List<LLValue> arraySlice;
    try {
      arraySlice = driver.arraySlice(getThreadId(), getFrameNumber(), myValue.getVar(),
                                     getCurrentIndex(), batchSize, new Function<Void, Boolean>() {
        @Override
        public Boolean fun(Void aVoid) {
          return container.isObsolete();
        }
      });
    } catch (DBCannotEvaluateException e) {
      // Either failure is logged and shown as the node's error message instead of being
      // propagated.
      OCDebuggerLog.LOG.debug(e);
      container.setErrorMessage(e.getMessage());
      return;
    } catch (DBCannotCollectVariablesException e) {
      OCDebuggerLog.LOG.debug(e);
      container.setErrorMessage(e.getMessage());
      return;
    }

    final List<OCValue> values = new ArrayList<OCValue>();
    for (LLValue var : arraySlice) {
      values.add(nextElementValue(driver, var));
    }

    OCValue.addAllTo(values, container);
    // Tells the node that more children may be loaded, without giving a remaining count.
    container.tooManyChildren(-1);
  }

  private String evaluationExpressionForChildAtIndex(int index) {
    return "(" + myValue.getEvaluationExpression() + ")[" + index + "]";
  }
}
