// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The project's breakpoints, as the user set them; the debug sessions listen to their changes.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase;
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XBreakpointManager {
  private final List<XBreakpoint<?>> myBreakpoints = new CopyOnWriteArrayList<XBreakpoint<?>>();
  @SuppressWarnings("rawtypes") private final List<XBreakpointListener> myListeners = new CopyOnWriteArrayList<XBreakpointListener>();

  @SuppressWarnings("unchecked")
  public <T extends XBreakpoint<P>, P extends XBreakpointProperties> T addBreakpoint(XBreakpointType<T, P> type, P properties) {
    return (T)added(new XBreakpointBase<P>(type, properties));
  }

  /** A breakpoint at the zero-based line of the file (its URL or path). */
  public <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line, P properties) {
    return added(new XLineBreakpointImpl<P>(type, properties, fileUrl, line));
  }

  @SuppressWarnings("unchecked")
  private <B extends XBreakpoint<?>> B added(B breakpoint) {
    myBreakpoints.add(breakpoint);
    for (XBreakpointListener each : myListeners) each.breakpointAdded(breakpoint);
    return breakpoint;
  }

  @SuppressWarnings("unchecked")
  public void removeBreakpoint(XBreakpoint<?> breakpoint) {
    if (!myBreakpoints.remove(breakpoint)) return;
    for (XBreakpointListener each : myListeners) each.breakpointRemoved(breakpoint);
  }

  public XBreakpoint<?>[] getAllBreakpoints() {
    return new ArrayList<XBreakpoint<?>>(myBreakpoints).toArray(new XBreakpoint<?>[0]);
  }

  @SuppressWarnings("rawtypes")
  public void addBreakpointListener(XBreakpointListener listener) {
    myListeners.add(listener);
  }

  @SuppressWarnings("rawtypes")
  public void removeBreakpointListener(XBreakpointListener listener) {
    myListeners.remove(listener);
  }
}
