// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.breakpoints;

public interface XBreakpointListener<B extends XBreakpoint<?>> {
  void breakpointAdded(B breakpoint);

  void breakpointRemoved(B breakpoint);
}
