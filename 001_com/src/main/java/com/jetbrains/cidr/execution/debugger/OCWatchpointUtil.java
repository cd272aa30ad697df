/*
 * Turns a debugger value into a watchpoint and shows its editor. addWatchpoint copies the value's
 * backend variable, expression, access type and lifetime into new watchpoint properties. It also
 * copies the debug process and the session's current position, then registers the breakpoint with
 * the project's breakpoint manager. showWatchpointEditor opens the breakpoint editor balloon over
 * the selected tree row.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import java.awt.Point;
import java.awt.Rectangle;

import org.jetbrains.annotations.Nullable;

public class OCWatchpointUtil {

  @Nullable
  public static XBreakpoint<OCWatchpointType.OCWatchpointProperties> addWatchpoint(XValue valueContainer, final LLWatchpoint.AccessType accessType,
                                                                                   LLWatchpoint.Lifetime lifetime) {
    // Only physical values carry a backend variable to watch. Any other value gets null and no
    // breakpoint.
    if (!(valueContainer instanceof OCPhysicalValue)) return null;
    OCPhysicalValue value = (OCPhysicalValue)valueContainer;

    OCDebugProcess process = ((OCPhysicalValue)valueContainer).getProcess();
    final XDebuggerManager debuggerManager = XDebuggerManager.getInstance(process.getProject());
    final OCWatchpointType watchpointType = OCWatchpointType.EXTENSION_POINT_NAME.findExtension(OCWatchpointType.class);

    final OCWatchpointType.OCWatchpointProperties properties = new OCWatchpointType.OCWatchpointProperties();

    properties.setDebugProcess(process);
    properties.setOriginalPosition(process.getSession().getCurrentPosition());
    properties.setAccessType(accessType);
    properties.setLLValue(value.getVar());
    properties.setExpr(value.getEvaluationExpression());
    properties.setLifetime(lifetime);

    // Adding a breakpoint changes the breakpoint manager's state, so it runs inside a write
    // action. The created breakpoint comes back through the action's result.
    return new WriteAction<XBreakpoint<OCWatchpointType.OCWatchpointProperties>>() {
      protected void run(final Result<XBreakpoint<OCWatchpointType.OCWatchpointProperties>> res) throws Throwable {
        res.setResult(debuggerManager.getBreakpointManager().addBreakpoint(watchpointType, properties));
      }
    }.execute().getResultObject();
  }

  public static void showWatchpointEditor(XValueNodeImpl node, XBreakpoint<OCWatchpointType.OCWatchpointProperties> breakpoint, Project project) {
    XDebuggerTree tree = node.getTree();
    // A row must be selected, because the first selected row is used without a check.
    Rectangle bounds = tree.getRowBounds(tree.getSelectionRows()[0]);
    // The balloon is anchored at the row's center. A row at x=10 with width 100 gives x=60.
    DebuggerUIUtil.showXBreakpointEditorBalloon(project, new Point((int)bounds.getCenterX(), (int)bounds.getCenterY()), tree, false, breakpoint);
  }
}
