// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.breakpoints.ui;

import com.intellij.xdebugger.breakpoints.XBreakpoint;

import javax.swing.JComponent;

public abstract class XBreakpointCustomPropertiesPanel<B extends XBreakpoint<?>> {
  public abstract JComponent getComponent();

  public abstract void saveTo(B breakpoint);

  public abstract void loadFrom(B breakpoint);
}
