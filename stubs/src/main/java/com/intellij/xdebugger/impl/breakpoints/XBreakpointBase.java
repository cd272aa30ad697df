// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

public class XBreakpointBase<P extends XBreakpointProperties> implements XBreakpoint<P> {
  private final XBreakpointType<?, P> myType;
  private final P myProperties;
  private volatile boolean myEnabled = true;

  public XBreakpointBase(XBreakpointType<?, P> type, P properties) {
    myType = type;
    myProperties = properties;
  }

  public P getProperties() {
    return myProperties;
  }

  public XBreakpointType<?, P> getType() {
    return myType;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  /**
   * Always null here, unlike the platform, which returns the condition the user set.
   */
  public String getCondition() {
    return null;
  }
}
