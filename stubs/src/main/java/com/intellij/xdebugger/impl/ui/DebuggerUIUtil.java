// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * The body is empty, unlike the IDE platform's class, which shows the editing balloon.
 */
public class DebuggerUIUtil {
  /**
   * The balloon editing the breakpoint's settings, at the point of the component; without a display
   * there is none to show.
   */
  public static void showXBreakpointEditorBalloon(Project project, Point point, JComponent component, boolean showAllOptions, XBreakpoint<?> breakpoint) {
  }
}
