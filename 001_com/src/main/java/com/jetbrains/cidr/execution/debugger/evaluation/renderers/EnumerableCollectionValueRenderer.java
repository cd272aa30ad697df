/*
 * Expands a collection by pulling children one at a time from nextChild, until the enumeration
 * ends, the known count is reached or a batch fills. The willExpand hook runs once before the
 * first expansion. Counted collections report the exact remainder, while uncounted ones report
 * only that more may follow.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EnumerableCollectionValueRenderer extends CollectionValueRenderer {

  /**
   * Ensures willExpand runs only on the first expansion of this renderer and is not repeated for
   * later batches.
   */
  private boolean myInitialized;

  public EnumerableCollectionValueRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  @Override
  protected final void doComputeChildren(@NotNull DebuggerBackendDriver driver, @NotNull XCompositeNode container)
    throws ExecutionException, DBCannotCollectVariablesException
  {
    if (!myInitialized) {
      willExpand(driver);
      myInitialized = true;
    }

    // The count is recomputed on every expansion and then reused to decide when to stop and how
    // many remain.
    int count = computeChildrenCount(driver);
    List<OCValue> children = new ArrayList<OCValue>(getBatchSize());
    boolean tooMany = false;
    while (true) {
      // If the node is discarded mid-loop, the children collected so far are dropped without being
      // added.
      if (container.isObsolete()) return;

      OCValue child = null;
      try {
        child = nextChild(driver);
      }
      catch (DBCannotEvaluateException e) {
        // Evaluation failures are rethrown as collection failures, so callers handle a single
        // exception type for expansion.
        throw new DBCannotCollectVariablesException(e);
      }
      if (child == null) break;

      children.add(child);
      // For example, with count 3 the loop stops once the current index equals 3, without needing
      // another nextChild call.
      if (isCounted() && getCurrentIndex() == count) break;

      // A batch boundary ends this expansion. For example, with batch size 50 the loop stops at
      // index 50, 100 and so on; a counted collection whose count is exactly 50 stops in the check
      // above first.
      if (getCurrentIndex() % getBatchSize() == 0) {
        tooMany = true;
        break;
      }
    }

    OCValue.addAllTo(children, container);

    if (isCounted()) {
      // For example, count 120 with the current index at 50 reports 70 remaining.
      int remaining = count - getCurrentIndex();
      if (remaining > 0) container.tooManyChildren(remaining);
    }
    else if (tooMany) {
      // Passes -1 because an uncounted collection cannot say how many children are left.
      container.tooManyChildren(-1);
    }
  }

  /**
   * Returning false makes the loop ignore the count, so more children are reported only when a
   * batch fills.
   */
  protected boolean isCounted() {
    return true;
  }

  /**
   * Runs before the first nextChild call, so a subclass can prepare enumeration state; by default
   * it does nothing.
   */
  protected void willExpand(DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
  }

  /**
   * Returns the next child, or null once the collection is exhausted, which ends the current
   * expansion.
   */
  @Nullable
  protected abstract OCValue nextChild(DebuggerBackendDriver driver)
    throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException;
}
