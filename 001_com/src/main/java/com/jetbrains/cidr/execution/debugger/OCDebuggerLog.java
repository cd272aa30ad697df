/*
 * Holds the one logger shared by the debugger code, under a single fixed category string.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.diagnostic.Logger;

/**
 * The debugger's log.
 */
public class OCDebuggerLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.execution.debugger");
}
