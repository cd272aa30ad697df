/*
 * Renders struct values using the inherited ValueRenderer behavior without changes.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

public class StructValueRenderer extends ValueRenderer {

  public StructValueRenderer(OCPhysicalValue value) {
    super(value);
  }
}
