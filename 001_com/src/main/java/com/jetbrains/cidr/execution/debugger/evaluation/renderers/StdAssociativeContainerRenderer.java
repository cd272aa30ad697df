/*
 * Base for associative standard-container renderers that need a ValueReader, which each subclass
 * builds when expansion starts.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

public abstract class StdAssociativeContainerRenderer extends STLContainerValueRenderer {

  /**
   * Assigned only in willExpand, so it stays null until the first expansion.
   */
  protected ValueReader myValueReader;

  public StdAssociativeContainerRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  protected abstract ValueReader createValueReader(final DebuggerBackendDriver driver)
    throws ExecutionException, DBCannotEvaluateException;

  @Override
  protected void willExpand(final DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    // The inherited expansion preparation runs before the reader is created. An evaluation failure
    // while creating the reader is rewrapped as DBCannotCollectVariablesException to fit this
    // method's signature.
    super.willExpand(driver);
    try {
      myValueReader = createValueReader(driver);
    } catch (DBCannotEvaluateException e) {
      throw new DBCannotCollectVariablesException(e);
    }
  }
}
