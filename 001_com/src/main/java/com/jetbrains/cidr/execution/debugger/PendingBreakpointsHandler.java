/*
 * Queues line breakpoints while postponing is on, then forwards them in arrival order when
 * registerPendingBreakpoints runs. Postponing cannot be turned back on, so after the switch every
 * call goes straight to the base handler.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/*
  Breakpoint handler that holds back all breakpoints until registerPendingBreakpoints is called,
  and then passes them on to the real handler.
 */
class PendingBreakpointsHandler extends OCDebugProcess.OCBreakpointHandler {
  /**
   * This is volatile, so a change made on one thread is seen on the others.
   */
  private volatile boolean myShouldPostponeBreakpoints = true;
  private final List<XLineBreakpoint<XBreakpointProperties>> myPending = new ArrayList<XLineBreakpoint<XBreakpointProperties>>();

  PendingBreakpointsHandler(OCDebugProcess process) {
    super(process);
  }

  /**
   * Only the first call flushes the queue and returns true. Each later call returns false and does
   * nothing.
   */
  public boolean registerPendingBreakpoints() {
    if(!myShouldPostponeBreakpoints) return false;
    myShouldPostponeBreakpoints = false;
    for (XLineBreakpoint<XBreakpointProperties> pending : myPending) {
      super.registerBreakpoint(pending);
    }
    myPending.clear();
    return true;
  }

  @Override
  public void registerBreakpoint(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint) {
    if (myShouldPostponeBreakpoints) {
      myPending.add(breakpoint);
    }
    else {
      super.registerBreakpoint(breakpoint);
    }
  }

  @Override
  public void unregisterBreakpoint(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint, boolean temporary) {
    if (myShouldPostponeBreakpoints) {
      // A breakpoint removed while still queued is never passed to the base handler.
      myPending.remove(breakpoint);
    } else {
      super.unregisterBreakpoint(breakpoint, temporary);
    }
  }
}
