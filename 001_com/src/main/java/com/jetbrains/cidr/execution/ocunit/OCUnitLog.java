package com.jetbrains.cidr.execution.ocunit;

import com.intellij.openapi.diagnostic.Logger;

/**
 * The log of unit test runs.
 */
public class OCUnitLog {
  /**
   * One logger for every OCUnit class, under the package's category.
   */
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.execution.ocunit");
}
