// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.breakpoints;

public interface XBreakpoint<P extends XBreakpointProperties> {
  String getCondition();

  P getProperties();

  XBreakpointType<?, P> getType();

  boolean isEnabled();

  void setEnabled(boolean enabled);
}
